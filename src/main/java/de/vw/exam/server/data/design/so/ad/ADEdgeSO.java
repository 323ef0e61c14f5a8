/*
 * Directed edge of an activity diagram: its source may be any node, but its target is always an
 * ADNodeSO, which keeps a list of incoming edges.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.ecore.EObject;

/**
 * An edge from the node that holds it to another node, with its guard condition (a text that may
 * hold links).
 */
public interface ADEdgeSO extends EObject {

    ADAbstractNodeSO getFromNode();

    ADNodeSO getToNode();

    String getGuardCondition();

    void setGuardCondition(String value);
}
