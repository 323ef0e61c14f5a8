/*
 * Binds IdBasedDao to version pickers with Long ids; INSTANCE holds a shared instance created when
 * the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;

/**
 * DAO of {@link XmVersionPickerPO}.
 */
public class XmVersionPickerPODao extends IdBasedDao<Long, XmVersionPickerPO> {
    public static final XmVersionPickerPODao INSTANCE = new XmVersionPickerPODao();

    public XmVersionPickerPODao() {
        super(XmVersionPickerPO.class);
    }
}
