package de.vw.exam.server.data.design.so.sd;

/**
 * The finally block of a try block: the steps that run after the try block in any case.
 */
public interface SDFinallySO extends SDContainerStepSO {
}
