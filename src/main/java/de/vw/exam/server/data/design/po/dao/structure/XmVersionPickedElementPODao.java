/*
 * Binds IdBasedDao to the picked elements of version pickers, keyed by the composite
 * IdPickerElementRelation; INSTANCE holds a shared instance, and the public constructor allows
 * separate ones.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;

/**
 * DAO of {@link XmVersionPickedElementPO}.
 */
public class XmVersionPickedElementPODao extends IdBasedDao<IdPickerElementRelation, XmVersionPickedElementPO> {
    public static final XmVersionPickedElementPODao INSTANCE = new XmVersionPickedElementPODao();

    public XmVersionPickedElementPODao() {
        super(XmVersionPickedElementPO.class);
    }
}
