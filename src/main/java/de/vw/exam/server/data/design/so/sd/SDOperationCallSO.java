/*
 * Declares the operation call step: the operation name, the target lifeline (which the
 * implementation stores by local id) and the argument values it owns.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.common.util.EList;

/**
 * A call of an operation on a lifeline, with its argument values.
 */
public interface SDOperationCallSO extends SdCallSO {

    String getOperation();

    void setOperation(String value);

    SDLifelineSO getTargetLifeline();

    void setTargetLifeline(SDLifelineSO value);

    EList<SDArgumentValueSO> getArgumentValues();
}
