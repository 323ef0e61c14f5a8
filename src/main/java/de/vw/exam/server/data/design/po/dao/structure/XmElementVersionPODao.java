/*
 * Binds IdBasedDao to element versions, keyed by the composite IdObjBranchVersion; INSTANCE holds
 * a shared instance created when the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

/**
 * DAO of {@link XmElementVersionPO}.
 */
public class XmElementVersionPODao extends IdBasedDao<IdObjBranchVersion, XmElementVersionPO> {
    public static final XmElementVersionPODao INSTANCE = new XmElementVersionPODao();

    public XmElementVersionPODao() {
        super(XmElementVersionPO.class);
    }
}
