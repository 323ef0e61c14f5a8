/*
 * Maps both root accessors onto the feature named root that CpMeta registers, through the
 * inherited get and set.
 */
package de.vw.exam.server.data.design.so.cp.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;

/**
 * Implementation of {@link CPCompositionSO}.
 */
public class CPCompositionSOImpl extends SOObjectImpl implements CPCompositionSO {

    public CPCompositionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public CPCallSO getRoot() {
        // Renaming the feature in CpMeta without changing this string breaks both accessors.
        return get("root");
    }

    @Override
    public void setRoot(CPCallSO value) {
        set("root", value);
    }
}
