package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmModelDomainPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

/**
 * DAO of {@link XmModelDomainPO}.
 */
public class XmModelDomainPODao extends IdBasedDao<IdObjBranchVersion, XmModelDomainPO> {
    public static final XmModelDomainPODao INSTANCE = new XmModelDomainPODao();

    public XmModelDomainPODao() {
        super(XmModelDomainPO.class);
    }
}
