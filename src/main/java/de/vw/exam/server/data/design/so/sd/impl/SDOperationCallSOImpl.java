/*
 * Implements an operation call whose target lifeline is resolved on every read. setTargetLifeline
 * stores only the lifeline's local id as a string, and getTargetLifeline climbs to the enclosing
 * diagram and searches its lifelines for that id. The link therefore holds only while the call
 * sits inside a diagram and the lifeline keeps its local id; if the lifeline's id changes later,
 * the call still names the old one. A lifeline passed to the setter must be an SDLifelineSOImpl,
 * or the cast fails.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import de.vw.exam.server.data.design.so.sd.SDArgumentValueSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDOperationCallSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;

/**
 * Implementation of {@link SDOperationCallSO}: the target lifeline is kept as its local id and
 * looked up among the lifelines of the diagram.
 */
public class SDOperationCallSOImpl extends SDStepSOImpl implements SDOperationCallSO {

    public SDOperationCallSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getOperation() {
        return get("operation");
    }

    @Override
    public void setOperation(String value) {
        set("operation", value);
    }

    /**
     * @return the lifeline of the diagram whose local id the call names, or null when the call is
     *         in no diagram or the lifeline is not in it
     */
    @Override
    public SDLifelineSO getTargetLifeline() {
        String localId = get("targetLifeline");
        EObject diagram = eContainer();
        // Climbs past every enclosing step, because the call may lie deep inside loops,
        // alternatives or try blocks; the loop stops at the first diagram or at the top of the
        // containment chain.
        while (diagram != null && !(diagram instanceof SDSequenceDiagramSO)) {
            diagram = diagram.eContainer();
        }
        if (localId == null || diagram == null) {
            return null;
        }
        // This is a linear search, and when two lifelines share the id, the first one in list
        // order wins.
        for (SDLifelineSO lifeline : ((SDSequenceDiagramSO) diagram).getLifelines()) {
            if (localId.equals(((SDLifelineSOImpl) lifeline).getLocalId())) {
                return lifeline;
            }
        }
        return null;
    }

    /**
     * Keeps the local id of the lifeline, which must have one.
     */
    @Override
    public void setTargetLifeline(SDLifelineSO value) {
        set("targetLifeline", value == null ? null : ((SDLifelineSOImpl) value).getLocalId());
    }

    @Override
    public EList<SDArgumentValueSO> getArgumentValues() {
        return get("argumentValues");
    }
}
