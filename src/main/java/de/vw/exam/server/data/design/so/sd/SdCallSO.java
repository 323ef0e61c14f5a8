package de.vw.exam.server.data.design.so.sd;

/**
 * A step that calls an operation or a test flow.
 */
public interface SdCallSO extends SDStepSO {
}
