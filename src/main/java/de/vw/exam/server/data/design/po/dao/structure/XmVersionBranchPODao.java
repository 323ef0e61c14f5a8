/*
 * Binds IdBasedDao to version branches with Integer ids; INSTANCE holds a shared instance created
 * when the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;

/**
 * DAO of {@link XmVersionBranchPO}.
 */
public class XmVersionBranchPODao extends IdBasedDao<Integer, XmVersionBranchPO> {
    public static final XmVersionBranchPODao INSTANCE = new XmVersionBranchPODao();

    public XmVersionBranchPODao() {
        super(XmVersionBranchPO.class);
    }
}
