/*
 * Every accessor reads or writes, through the inherited get and set, the string feature of the
 * same name that VmMeta registers: "attrId", "shortNameId" and "shortNameString".
 */
package de.vw.exam.server.data.design.so.vm.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.vm.VMMappingSO;

/**
 * Implementation of {@link VMMappingSO}.
 */
public class VMMappingSOImpl extends SOObjectImpl implements VMMappingSO {

    public VMMappingSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getAttrId() {
        return get("attrId");
    }

    @Override
    public void setAttrId(String value) {
        set("attrId", value);
    }

    @Override
    public String getShortNameId() {
        // The short name id and the plain short name text are separate features, each set on its
        // own by its own setter.
        return get("shortNameId");
    }

    @Override
    public void setShortNameId(String value) {
        set("shortNameId", value);
    }

    @Override
    public String getShortNameString() {
        return get("shortNameString");
    }

    @Override
    public void setShortNameString(String value) {
        set("shortNameString", value);
    }
}
