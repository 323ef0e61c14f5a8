/*
 * Node calling an operation: clazzId and operationId are plain text attributes that
 * ReferenceFinderFactory reads as element XML ids, and the node contains a list of argument value
 * objects.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADArgumentValueSO;
import de.vw.exam.server.data.design.so.ad.ADOperationCallNodeSO;

/**
 * Implementation of {@link ADOperationCallNodeSO}.
 */
public class ADOperationCallNodeSOImpl extends ADNodeSOImpl implements ADOperationCallNodeSO {

    public ADOperationCallNodeSOImpl(EClass eClass) {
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

    @Override
    public String getOperationId() {
        return get("operationId");
    }

    @Override
    public void setOperationId(String value) {
        set("operationId", value);
    }

    /**
     * Live containment list; adding an argument value here moves it out of any earlier container.
     */
    @Override
    public EList<ADArgumentValueSO> getArgumentValues() {
        return get("argumentValues");
    }
}
