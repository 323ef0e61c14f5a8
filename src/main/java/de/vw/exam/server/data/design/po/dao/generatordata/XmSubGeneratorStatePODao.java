/*
 * Binds IdBasedDao to sub-generator states, whose key is the composite IdSubGenerator, so lookups
 * must pass such a key; INSTANCE holds a shared instance.
 */
package de.vw.exam.server.data.design.po.dao.generatordata;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.types.IdSubGenerator;

/**
 * DAO of {@link XmSubGeneratorStatePO}.
 */
public class XmSubGeneratorStatePODao extends IdBasedDao<IdSubGenerator, XmSubGeneratorStatePO> {
    public static final XmSubGeneratorStatePODao INSTANCE = new XmSubGeneratorStatePODao();

    public XmSubGeneratorStatePODao() {
        super(XmSubGeneratorStatePO.class);
    }
}
