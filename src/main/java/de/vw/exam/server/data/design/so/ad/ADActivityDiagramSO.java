/*
 * Entry point to an activity diagram; every node is reached from its root region.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.ecore.EObject;

/**
 * An activity diagram: the tree of nodes below its root region.
 */
public interface ADActivityDiagramSO extends EObject {

    ADRegionSO getRoot();
}
