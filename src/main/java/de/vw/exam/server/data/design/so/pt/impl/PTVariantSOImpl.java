/*
 * Implements a variant row. Its name comes from the "name" attribute and its two lists from the
 * "values" and "assignedClassificationValues" containments that PtMeta declares, so each PTValueSO
 * and PTClassificationValueSO added to them is owned by this variant.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTClassificationValueSO;
import de.vw.exam.server.data.design.so.pt.PTValueSO;
import de.vw.exam.server.data.design.so.pt.PTVariantSO;

/**
 * Implementation of {@link PTVariantSO}.
 */
public class PTVariantSOImpl extends SOObjectImpl implements PTVariantSO {

    public PTVariantSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getName() {
        // No setter exists here, so the name is only read.
        return get("name");
    }

    @Override
    public EList<PTValueSO> getValues() {
        return get("values");
    }

    @Override
    public EList<PTClassificationValueSO> getAssignedClassificationValues() {
        return get("assignedClassificationValues");
    }
}
