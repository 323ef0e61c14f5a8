/*
 * Declares an alternative step that also holds its further branches as an ordered list of
 * SDAltNextSO steps.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.common.util.EList;

/**
 * An alternative: its own steps run under its guard condition; each further branch has its own
 * guard condition and steps.
 */
public interface SDAltSO extends SDGuardStepSO {

    EList<SDAltNextSO> getAltNext();
}
