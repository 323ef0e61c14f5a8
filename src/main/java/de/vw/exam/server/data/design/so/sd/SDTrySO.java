/*
 * Declares the try step, whose catch blocks form an ordered list and whose finally block is a
 * single optional child; both are held apart from getContainedSteps.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.common.util.EList;

/**
 * A try block: its own steps, the catch blocks and the finally block, which it holds apart from
 * its own steps.
 */
public interface SDTrySO extends SDContainerStepSO {

    EList<SDCatchSO> getCatch();

    /**
     * @return the finally block, or null when the try block has none
     */
    SDFinallySO getFinally();
}
