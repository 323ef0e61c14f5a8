/*
 * Binds IdBasedDao to configuration relations, keyed by IdObjRelation, the same composite key type
 * that domain-to-circle assignments use; INSTANCE holds a shared instance.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigRelationPO;
import de.vw.exam.server.data.design.po.types.IdObjRelation;

/**
 * DAO of {@link XmVersionConfigRelationPO}.
 */
public class XmVersionConfigRelationPODao extends IdBasedDao<IdObjRelation, XmVersionConfigRelationPO> {
    public static final XmVersionConfigRelationPODao INSTANCE = new XmVersionConfigRelationPODao();

    public XmVersionConfigRelationPODao() {
        super(XmVersionConfigRelationPO.class);
    }
}
