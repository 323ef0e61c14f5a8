/*
 * Works out both ends of an edge on each call instead of storing references. The source is
 * whatever object contains the edge, and the target is found by searching the whole containment
 * tree for a node whose local id equals the stored "toNode" text.
 */
package de.vw.exam.server.data.design.so.rd.impl;

import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.rd.RDAbstractNodeSO;
import de.vw.exam.server.data.design.so.rd.RDEdgeSO;
import de.vw.exam.server.data.design.so.rd.RDNodeSO;

/**
 * Implementation of {@link RDEdgeSO}: the node that holds the edge is its source; the target is
 * kept as the local id of a node in the same diagram and looked up there.
 */
public class RDEdgeSOImpl extends SOObjectImpl implements RDEdgeSO {

    public RDEdgeSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public RDAbstractNodeSO getFromNode() {
        // An edge that has not been added to a node, or that is held by something else, has no
        // source and yields null.
        return eContainer() instanceof RDAbstractNodeSO ? (RDAbstractNodeSO) eContainer() : null;
    }

    /**
     * @return the node of the diagram whose local id the edge names, or null when the edge is in
     *         no diagram or the node is not in it
     */
    @Override
    public RDNodeSO getToNode() {
        String localId = get("toNode");
        if (localId == null) {
            return null;
        }
        // The search starts at the root container rather than the direct parent, so it covers
        // every node of the diagram. The first match wins, which means that with duplicate local
        // ids a later node is never returned.
        for (Iterator<EObject> it = EcoreUtil.getRootContainer(this).eAllContents(); it.hasNext();) {
            EObject content = it.next();
            if (content instanceof RDNodeSO && localId.equals(((RDNodeSO) content).getLocalId())) {
                return (RDNodeSO) content;
            }
        }
        return null;
    }

    /** @return the local id of the target node, as the edge keeps it */
    String getToNodeLocalId() {
        return get("toNode");
    }
}
