/*
 * Declares a call step that names its test flow by a string.
 */
package de.vw.exam.server.data.design.so.sd;

/**
 * A call of a test flow.
 */
public interface SDTestFlowRefSO extends SdCallSO {

    String getTestFlow();

    void setTestFlow(String value);
}
