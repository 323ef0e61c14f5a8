/*
 * Reads the model's schema row through a cached DAO query. It returns null when there is not
 * exactly one row, and also on a persistence error, which it logs.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.design.po.dao.structure.XmSchemaPODao;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.util.List;

import javax.persistence.PersistenceException;

public class Model extends AbstractPOAccessor implements IModel {

    public Model() {
        super(null);
    }
    
    @Override
    public XmSchemaPO getSchema() {
        try {
            final List<XmSchemaPO> allSchemas = XmSchemaPODao.INSTANCE.getAllUsingQueryCache(em);
            // Zero rows and two or more rows both yield null, the same result as the error path,
            // so callers cannot tell these cases apart.
            if (allSchemas.size() != 1) {
                return null;
            }
            return allSchemas.get(0);
        } catch (final PersistenceException e) {
            ExamLogger log = ExamLogger.getLogger(Model.class);
            log.error(LogCode.ERR_MODELAPI_READ_INTERNAL, e, "Exception accessing schema");
            return null;
        }
    }

}
