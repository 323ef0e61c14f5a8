package de.vw.exam.server.data.design.so.sd;

/**
 * A catch block of a try block: the steps that run when a step of the try block fails.
 */
public interface SDCatchSO extends SDContainerStepSO {
}
