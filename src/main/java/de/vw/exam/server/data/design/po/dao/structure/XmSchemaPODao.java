/*
 * Binds IdBasedDao to schemas with Integer ids; INSTANCE holds a shared instance.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;

/**
 * DAO of {@link XmSchemaPO}.
 */
public class XmSchemaPODao extends IdBasedDao<Integer, XmSchemaPO> {
    public static final XmSchemaPODao INSTANCE = new XmSchemaPODao();

    public XmSchemaPODao() {
        super(XmSchemaPO.class);
    }
}
