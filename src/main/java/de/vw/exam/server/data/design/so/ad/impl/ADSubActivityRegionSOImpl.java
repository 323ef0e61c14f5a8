/*
 * Sub-activity region, the root kind EmptySOFactory creates; getStartNode reads this class's own
 * single startNode containment and is null until set.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADStartNodeSO;
import de.vw.exam.server.data.design.so.ad.ADSubActivityRegionSO;

/**
 * Implementation of {@link ADSubActivityRegionSO}.
 */
public class ADSubActivityRegionSOImpl extends ADRegionSOImpl implements ADSubActivityRegionSO {

    public ADSubActivityRegionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public ADStartNodeSO getStartNode() {
        return get("startNode");
    }
}
