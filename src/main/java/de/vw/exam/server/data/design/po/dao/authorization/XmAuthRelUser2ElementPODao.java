/*
 * Binds the generic IdBasedDao to user-to-element rights, whose key is the composite
 * IdUserElementRelation; INSTANCE is a shared instance, and the public constructor lets callers
 * create others.
 */
package de.vw.exam.server.data.design.po.dao.authorization;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.types.IdUserElementRelation;

/**
 * DAO of {@link XmAuthRelUser2ElementPO}.
 */
public class XmAuthRelUser2ElementPODao extends IdBasedDao<IdUserElementRelation, XmAuthRelUser2ElementPO> {
    public static final XmAuthRelUser2ElementPODao INSTANCE = new XmAuthRelUser2ElementPODao();

    public XmAuthRelUser2ElementPODao() {
        super(XmAuthRelUser2ElementPO.class);
    }
}
