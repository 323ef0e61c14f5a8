/*
 * Join/fork region; getStartNode reads the single startNode containment AdMeta declares for this
 * class, and is null until a start node is set.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADJoinForkRegionSO;
import de.vw.exam.server.data.design.so.ad.ADStartNodeSO;

/**
 * Implementation of {@link ADJoinForkRegionSO}.
 */
public class ADJoinForkRegionSOImpl extends ADRegionSOImpl implements ADJoinForkRegionSO {

    public ADJoinForkRegionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public ADStartNodeSO getStartNode() {
        return get("startNode");
    }
}
