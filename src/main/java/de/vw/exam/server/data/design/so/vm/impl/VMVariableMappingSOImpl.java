/*
 * Exposes the two containment lists of a variable mapping that VmMeta registers, "classes" and
 * "mappings", through the inherited get. Neither list has a setter, so callers edit the returned
 * lists to add or remove entries.
 */
package de.vw.exam.server.data.design.so.vm.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;
import de.vw.exam.server.data.design.so.vm.VMMappingSO;
import de.vw.exam.server.data.design.so.vm.VMVariableMappingSO;

/**
 * Implementation of {@link VMVariableMappingSO}.
 */
public class VMVariableMappingSOImpl extends SOObjectImpl implements VMVariableMappingSO {

    public VMVariableMappingSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<VMMappingClassSO> getClasses() {
        return get("classes");
    }

    @Override
    public EList<VMMappingSO> getMappings() {
        return get("mappings");
    }
}
