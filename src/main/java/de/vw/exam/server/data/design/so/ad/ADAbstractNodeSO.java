/*
 * Base of all activity-diagram nodes; each has a local id and owns the list of edges leaving it.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A node of an activity diagram: the edges leaving it belong to it.
 */
public interface ADAbstractNodeSO extends EObject {

    String getLocalId();

    EList<ADEdgeSO> getOutEdges();
}
