/*
 * Binds IdBasedDao to model domain relations, keyed by the composite IdVersionRelation; INSTANCE
 * holds a shared instance, and the public constructor allows separate ones.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;

/**
 * DAO of {@link XmModelDomainRelationPO}.
 */
public class XmModelDomainRelationPODao extends IdBasedDao<IdVersionRelation, XmModelDomainRelationPO> {
    public static final XmModelDomainRelationPODao INSTANCE = new XmModelDomainRelationPODao();

    public XmModelDomainRelationPODao() {
        super(XmModelDomainRelationPO.class);
    }
}
