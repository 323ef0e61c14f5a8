package de.vw.exam.server.data.design.so.sd;

/**
 * A further branch of an alternative, with its own guard condition and steps.
 */
public interface SDAltNextSO extends SDGuardStepSO {
}
