/*
 * Base for nodes that can be an edge target: in edges are not stored but derived by scanning the
 * whole diagram for edges whose stored target id equals this node's local id.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import java.util.Iterator;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.ad.ADNodeSO;

/**
 * Implementation of {@link ADNodeSO}.
 */
public abstract class ADNodeSOImpl extends ADAbstractNodeSOImpl implements ADNodeSO {

    protected ADNodeSOImpl(EClass eClass) {
        super(eClass);
    }

    /**
     * @return the edges of the diagram that lead to this node, collected anew on each call: an edge
     *         belongs to its source node, so changing the list changes no edge
     */
    @Override
    public EList<ADEdgeSO> getInEdges() {
        EList<ADEdgeSO> inEdges = new BasicEList<>();
        String localId = getLocalId();
        // Without a local id no edge can name this node, so the result is empty.
        if (localId == null) {
            return inEdges;
        }
        for (Iterator<EObject> it = EcoreUtil.getRootContainer(this).eAllContents(); it.hasNext();) {
            EObject content = it.next();
            // Matches on the Impl class because getToNodeLocalId is package-private there; e.g.
            // for node n2, an edge in n1 and an edge in a start node that both name n2 are
            // collected, in tree order.
            if (content instanceof ADEdgeSOImpl && localId.equals(((ADEdgeSOImpl) content).getToNodeLocalId())) {
                inEdges.add((ADEdgeSO) content);
            }
        }
        return inEdges;
    }
}
