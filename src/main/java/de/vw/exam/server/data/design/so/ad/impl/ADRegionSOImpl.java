/*
 * Shared base of the three region kinds; getPassageNodes gives the live containment list of child
 * nodes, which may include further regions.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADPassageNodeSO;
import de.vw.exam.server.data.design.so.ad.ADRegionSO;

/**
 * Implementation of {@link ADRegionSO}.
 */
public abstract class ADRegionSOImpl extends ADNodeSOImpl implements ADRegionSO {

    protected ADRegionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<ADPassageNodeSO> getPassageNodes() {
        return get("passageNodes");
    }
}
