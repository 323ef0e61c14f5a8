/*
 * Binds IdBasedDao to version configurations with Long ids; INSTANCE holds a shared instance
 * created when the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;

/**
 * DAO of {@link XmVersionConfigPO}.
 */
public class XmVersionConfigPODao extends IdBasedDao<Long, XmVersionConfigPO> {
    public static final XmVersionConfigPODao INSTANCE = new XmVersionConfigPODao();

    public XmVersionConfigPODao() {
        super(XmVersionConfigPO.class);
    }
}
