/*
 * Gives callers the model's schema persistence object through a single getter.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.data.design.po.structure.XmSchemaPO;

/* _@codequality_exception_@_start_ begin */
public interface IModel {
    XmSchemaPO getSchema();
}
/* _@codequality_exception_@_end_ end */
