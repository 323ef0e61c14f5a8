/*
 * Binds IdBasedDao to missions with Long ids; INSTANCE holds a shared instance.
 */
package de.vw.exam.server.data.design.po.dao.generatordata;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;

/**
 * DAO of {@link XmMissionPO}.
 */
public class XmMissionPODao extends IdBasedDao<Long, XmMissionPO> {
    public static final XmMissionPODao INSTANCE = new XmMissionPODao();

    public XmMissionPODao() {
        super(XmMissionPO.class);
    }
}
