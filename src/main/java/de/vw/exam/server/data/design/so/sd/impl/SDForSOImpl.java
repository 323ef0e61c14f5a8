/*
 * Implements the loop step by adding the listExpression string attribute to the contained steps of
 * SDContainerStepSOImpl; the feature name must match the one SdMeta adds.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.sd.SDForSO;

/**
 * Implementation of {@link SDForSO}.
 */
public class SDForSOImpl extends SDContainerStepSOImpl implements SDForSO {

    public SDForSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getListExpression() {
        return get("listExpression");
    }

    @Override
    public void setListExpression(String value) {
        set("listExpression", value);
    }
}
