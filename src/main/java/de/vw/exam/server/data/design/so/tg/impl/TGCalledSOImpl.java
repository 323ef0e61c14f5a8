/*
 * Backs each accessor of a called element in a test group with a feature looked up by name through
 * the inherited get and set, so each getter returns what the matching setter stored under the same
 * name.
 */
package de.vw.exam.server.data.design.so.tg.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tg.TGCalledSO;

/**
 * Implementation of {@link TGCalledSO}.
 */
public class TGCalledSOImpl extends SOObjectImpl implements TGCalledSO {

    public TGCalledSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getCalledElementId() {
        // The key must match the feature name the class was built with, here "calledElementId".
        return get("calledElementId");
    }

    @Override
    public void setCalledElementId(String value) {
        set("calledElementId", value);
    }

    @Override
    public String getRuns() {
        return get("runs");
    }

    @Override
    public void setRuns(String value) {
        set("runs", value);
    }

    @Override
    public String getRetry() {
        return get("retry");
    }

    @Override
    public void setRetry(String value) {
        set("retry", value);
    }
}
