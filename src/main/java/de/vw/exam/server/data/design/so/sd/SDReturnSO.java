package de.vw.exam.server.data.design.so.sd;

/**
 * The root step of a sequence diagram, which holds its top-level steps.
 */
public interface SDReturnSO extends SDContainerStepSO {
}
