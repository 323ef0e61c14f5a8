/*
 * Declares the common base of an alternative and of each of its branches, which both carry a guard
 * condition text.
 */
package de.vw.exam.server.data.design.so.sd;

/**
 * A container step whose steps run under a guard condition (a text that may hold links).
 */
public interface SDGuardStepSO extends SDContainerStepSO {

    String getGuardCondition();

    void setGuardCondition(String value);
}
