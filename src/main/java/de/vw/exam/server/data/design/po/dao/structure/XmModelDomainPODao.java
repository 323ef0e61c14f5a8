/*
 * Binds IdBasedDao to model domains with Long ids; INSTANCE holds a shared instance created when
 * the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmModelDomainPO;

/**
 * DAO of {@link XmModelDomainPO}.
 */
public class XmModelDomainPODao extends IdBasedDao<Long, XmModelDomainPO> {
    public static final XmModelDomainPODao INSTANCE = new XmModelDomainPODao();

    public XmModelDomainPODao() {
        super(XmModelDomainPO.class);
    }
}
