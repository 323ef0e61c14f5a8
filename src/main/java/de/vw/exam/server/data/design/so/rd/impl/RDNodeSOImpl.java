/*
 * Adds the ref attribute to the shared node accessors, plus a list of incoming edges computed by
 * scanning every object under the root container for edges whose stored target id equals this
 * node's local id.
 */
package de.vw.exam.server.data.design.so.rd.impl;

import java.util.Iterator;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import de.vw.exam.server.data.design.so.rd.RDEdgeSO;
import de.vw.exam.server.data.design.so.rd.RDNodeSO;

/**
 * Implementation of {@link RDNodeSO}.
 */
public class RDNodeSOImpl extends RDAbstractNodeSOImpl implements RDNodeSO {

    public RDNodeSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getRef() {
        return get("ref");
    }

    @Override
    public void setRef(String value) {
        set("ref", value);
    }

    /**
     * @return the edges of the diagram that lead to this node, collected anew on each call: an edge
     *         belongs to its source node, so changing the list changes no edge
     */
    @Override
    public EList<RDEdgeSO> getInEdges() {
        EList<RDEdgeSO> inEdges = new BasicEList<>();
        String localId = getLocalId();
        if (localId == null) {
            // No edge can name a node that has no local id, so the empty list is returned without
            // a scan.
            return inEdges;
        }
        for (Iterator<EObject> it = EcoreUtil.getRootContainer(this).eAllContents(); it.hasNext();) {
            EObject content = it.next();
            // RDEdgeSOImpl's raw id is compared here, which avoids a second tree search for each
            // edge that getToNode would make.
            if (content instanceof RDEdgeSOImpl && localId.equals(((RDEdgeSOImpl) content).getToNodeLocalId())) {
                inEdges.add((RDEdgeSO) content);
            }
        }
        return inEdges;
    }
}
