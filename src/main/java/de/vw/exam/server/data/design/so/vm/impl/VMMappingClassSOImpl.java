/*
 * Keeps the id of a mapping class in the string feature "clazzId" that VmMeta registers, reading
 * and writing it by that name through the inherited get and set.
 */
package de.vw.exam.server.data.design.so.vm.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;

/**
 * Implementation of {@link VMMappingClassSO}.
 */
public class VMMappingClassSOImpl extends SOObjectImpl implements VMMappingClassSO {

    public VMMappingClassSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getClazzId() {
        return get("clazzId");
    }

    @Override
    public void setClazzId(String value) {
        set("clazzId", value);
    }
}
