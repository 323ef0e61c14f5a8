/*
 * Node that calls a test flow; its testFlowId attribute is one of the names ReferenceFinderFactory
 * treats as an element XML id.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADTestFlowNodeSO;

/**
 * Implementation of {@link ADTestFlowNodeSO}.
 */
public class ADTestFlowNodeSOImpl extends ADNodeSOImpl implements ADTestFlowNodeSO {

    public ADTestFlowNodeSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getTestFlowId() {
        return get("testFlowId");
    }

    @Override
    public void setTestFlowId(String value) {
        set("testFlowId", value);
    }
}
