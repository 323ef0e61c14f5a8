/*
 * Implements the parameter table by returning its five containment lists. Each list is looked up
 * under the same name that PtMeta gives it in build, and a key that differs from PtMeta's name
 * breaks only that getter.
 */
package de.vw.exam.server.data.design.so.pt.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pt.PTClassificationDimensionSO;
import de.vw.exam.server.data.design.so.pt.PTFilterSO;
import de.vw.exam.server.data.design.so.pt.PTParameterGroupSO;
import de.vw.exam.server.data.design.so.pt.PTParameterSO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.so.pt.PTVariantSO;

/**
 * Implementation of {@link PTParameterTableSO}.
 */
public class PTParameterTableSOImpl extends SOObjectImpl implements PTParameterTableSO {

    public PTParameterTableSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<PTParameterGroupSO> getGroups() {
        return get("groups");
    }

    @Override
    public EList<PTParameterSO> getParameters() {
        return get("parameters");
    }

    @Override
    public EList<PTClassificationDimensionSO> getDimensions() {
        return get("dimensions");
    }

    @Override
    public EList<PTFilterSO> getFilters() {
        return get("filters");
    }

    @Override
    public EList<PTVariantSO> getVariants() {
        // Variants are the rows of the table. Their values name parameters by id, which ties each
        // value back to an entry of the parameters list.
        return get("variants");
    }
}
