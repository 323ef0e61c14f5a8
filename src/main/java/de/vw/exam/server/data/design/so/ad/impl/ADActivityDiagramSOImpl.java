/*
 * Diagram object holding one root region through a single containment; getRoot returns that
 * region, or null until one is set, as EmptySOFactory does with a sub-activity region.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.ad.ADRegionSO;
import de.vw.exam.server.data.design.so.common.SOObjectImpl;

/**
 * Implementation of {@link ADActivityDiagramSO}.
 */
public class ADActivityDiagramSOImpl extends SOObjectImpl implements ADActivityDiagramSO {

    public ADActivityDiagramSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public ADRegionSO getRoot() {
        return get("root");
    }
}
