/*
 * Binds IdBasedDao to element relations, keyed by the composite IdRelation; INSTANCE holds a
 * shared instance created when the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;

/**
 * DAO of {@link XmElementRelationPO}.
 */
public class XmElementRelationPODao extends IdBasedDao<IdRelation, XmElementRelationPO> {
    public static final XmElementRelationPODao INSTANCE = new XmElementRelationPODao();

    public XmElementRelationPODao() {
        super(XmElementRelationPO.class);
    }
}
