/*
 * Binds IdBasedDao to model inconsistencies with Long ids; INSTANCE holds a shared instance
 * created when the class loads.
 */
package de.vw.exam.server.data.design.po.dao.generatordata;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;

/**
 * DAO of {@link XmModelInconsistencyPO}.
 */
public class XmModelInconsistencyPODao extends IdBasedDao<Long, XmModelInconsistencyPO> {
    public static final XmModelInconsistencyPODao INSTANCE = new XmModelInconsistencyPODao();

    public XmModelInconsistencyPODao() {
        super(XmModelInconsistencyPO.class);
    }
}
