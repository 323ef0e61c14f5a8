/*
 * Binds IdBasedDao to change-log entries with Long ids; INSTANCE is a shared instance, and the
 * public constructor allows more.
 */
package de.vw.exam.server.data.design.po.dao.generatordata;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;

/**
 * DAO of {@link XmChangeLogEntryPO}.
 */
public class XmChangeLogEntryPODao extends IdBasedDao<Long, XmChangeLogEntryPO> {
    public static final XmChangeLogEntryPODao INSTANCE = new XmChangeLogEntryPODao();

    public XmChangeLogEntryPODao() {
        super(XmChangeLogEntryPO.class);
    }
}
