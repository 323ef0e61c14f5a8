/*
 * Binds IdBasedDao to code metas with Long ids, and keeps one shared instance in INSTANCE.
 */
package de.vw.exam.server.data.design.po.dao.generatordata;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;

/**
 * DAO of {@link XmCodeMetaPO}.
 */
public class XmCodeMetaPODao extends IdBasedDao<Long, XmCodeMetaPO> {
    public static final XmCodeMetaPODao INSTANCE = new XmCodeMetaPODao();

    public XmCodeMetaPODao() {
        super(XmCodeMetaPO.class);
    }
}
