/*
 * Synchronized region; getStartNode reads the startNode containment AdMeta declares for this class
 * alone, returning null until a start node is contained.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADStartNodeSO;
import de.vw.exam.server.data.design.so.ad.ADSynchronizedRegionSO;

/**
 * Implementation of {@link ADSynchronizedRegionSO}.
 */
public class ADSynchronizedRegionSOImpl extends ADRegionSOImpl implements ADSynchronizedRegionSO {

    public ADSynchronizedRegionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public ADStartNodeSO getStartNode() {
        return get("startNode");
    }
}
