/*
 * Binds IdBasedDao to placeholders, keyed by the same composite IdObjBranchVersion that element
 * versions use; INSTANCE holds a shared instance.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmPlaceholderPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

/**
 * DAO of {@link XmPlaceholderPO}.
 */
public class XmPlaceholderPODao extends IdBasedDao<IdObjBranchVersion, XmPlaceholderPO> {
    public static final XmPlaceholderPODao INSTANCE = new XmPlaceholderPODao();

    public XmPlaceholderPODao() {
        super(XmPlaceholderPO.class);
    }
}
