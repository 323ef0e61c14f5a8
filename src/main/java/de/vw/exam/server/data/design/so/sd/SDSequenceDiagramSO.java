/*
 * Declares the diagram object, which owns its lifelines and a single SDReturnSO root step, and
 * hands out local ids for new lifelines and steps through createNextLocalId.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A sequence diagram: its lifelines and the tree of steps below its root step.
 */
public interface SDSequenceDiagramSO extends EObject {

    EList<SDLifelineSO> getLifelines();

    SDReturnSO getRootStep();

    /**
     * @return a local id for a new lifeline or step that no lifeline or step of the diagram had
     *         before
     */
    String createNextLocalId();
}
