/*
 * Edge owned by a node's outgoing list; the source comes from its container, and the target is
 * found by searching the whole containment tree for a node with the stored local id.
 * ADNodeSOImpl.getInEdges performs the reverse search through getToNodeLocalId.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import de.vw.exam.server.data.design.so.ad.ADAbstractNodeSO;
import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.ad.ADNodeSO;
import de.vw.exam.server.data.design.so.common.SOObjectImpl;

/**
 * Implementation of {@link ADEdgeSO}: the node that holds the edge is its source; the target is
 * kept as the local id of a node in the same diagram and looked up there.
 */
public class ADEdgeSOImpl extends SOObjectImpl implements ADEdgeSO {

    public ADEdgeSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public ADAbstractNodeSO getFromNode() {
        // Null for a detached edge, since instanceof is false for a null container.
        return eContainer() instanceof ADAbstractNodeSO ? (ADAbstractNodeSO) eContainer() : null;
    }

    /**
     * @return the node of the diagram whose local id the edge names, or null when the edge is in
     *         no diagram or the node is not in it
     */
    @Override
    public ADNodeSO getToNode() {
        String localId = get("toNode");
        if (localId == null) {
            return null;
        }
        // eAllContents leaves out the root itself, so the root is tested first, which matters when
        // the tree is a detached node.
        EObject root = EcoreUtil.getRootContainer(this);
        if (isNodeWithLocalId(root, localId)) {
            return (ADNodeSO) root;
        }
        // Searches in tree order and returns the first match, so with duplicate local ids the
        // earlier node wins; each call walks the whole tree.
        for (Iterator<EObject> it = root.eAllContents(); it.hasNext();) {
            EObject content = it.next();
            if (isNodeWithLocalId(content, localId)) {
                return (ADNodeSO) content;
            }
        }
        return null;
    }

    @Override
    public String getGuardCondition() {
        return get("guardCondition");
    }

    @Override
    public void setGuardCondition(String value) {
        set("guardCondition", value);
    }

    /** @return the local id of the target node, as the edge keeps it */
    String getToNodeLocalId() {
        // ADNodeSOImpl.getInEdges compares this raw id, without resolving each edge's target.
        return get("toNode");
    }

    private static boolean isNodeWithLocalId(EObject object, String localId) {
        // Only ADNodeSO objects match, so a start node is never a target even when its local id
        // equals the stored one.
        return object instanceof ADNodeSO && localId.equals(((ADNodeSO) object).getLocalId());
    }
}
