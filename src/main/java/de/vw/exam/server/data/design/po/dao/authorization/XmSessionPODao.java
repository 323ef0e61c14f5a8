/*
 * Binds IdBasedDao to sessions, keyed by their string id; INSTANCE is one shared instance of it.
 */
package de.vw.exam.server.data.design.po.dao.authorization;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;

/**
 * DAO of {@link XmSessionPO}.
 */
public class XmSessionPODao extends IdBasedDao<String, XmSessionPO> {
    public static final XmSessionPODao INSTANCE = new XmSessionPODao();

    public XmSessionPODao() {
        super(XmSessionPO.class);
    }
}
