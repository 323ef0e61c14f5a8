/*
 * Implements the four attributes common to all steps on top of SOObjectImpl's name-based get and
 * set. The class is abstract, and every concrete step registered in SdMeta extends it, either
 * directly or through SDContainerStepSOImpl.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.sd.SDStepSO;

/**
 * Implementation of {@link SDStepSO}.
 */
public abstract class SDStepSOImpl extends SOObjectImpl implements SDStepSO {

    protected SDStepSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getLocalId() {
        return get("localId");
    }

    @Override
    public void setLocalId(String value) {
        set("localId", value);
    }

    @Override
    public String getStepText() {
        return get("stepText");
    }

    @Override
    public void setStepText(String value) {
        set("stepText", value);
    }

    @Override
    public boolean isCommentedOut() {
        // The type witness fixes the generic result as Boolean, which is then unboxed to the
        // primitive return value.
        return this.<Boolean>get("commentedOut");
    }

    @Override
    public void setCommentedOut(boolean value) {
        set("commentedOut", value);
    }

    @Override
    public boolean isDocumentStepInReport() {
        return this.<Boolean>get("documentStepInReport");
    }

    @Override
    public void setDocumentStepInReport(boolean value) {
        set("documentStepInReport", value);
    }
}
