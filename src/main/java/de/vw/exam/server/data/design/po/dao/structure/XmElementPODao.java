/*
 * Binds IdBasedDao to elements with Long ids; INSTANCE holds a shared instance.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmElementPO;

/**
 * DAO of {@link XmElementPO}.
 */
public class XmElementPODao extends IdBasedDao<Long, XmElementPO> {
    public static final XmElementPODao INSTANCE = new XmElementPODao();

    public XmElementPODao() {
        super(XmElementPO.class);
    }
}
