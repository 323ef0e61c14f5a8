/*
 * Builds and registers the relationship diagram package when the class loads. An abstract node
 * class carries the local id and the owned outgoing edges, the node class inherits both and adds
 * ref, and the diagram contains the nodes. An edge holds its target only as a string, so the model
 * contains no cross-reference between nodes.
 */
package de.vw.exam.server.data.design.so.rd;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.rd.impl.RDEdgeSOImpl;
import de.vw.exam.server.data.design.so.rd.impl.RDNodeSOImpl;
import de.vw.exam.server.data.design.so.rd.impl.RDRelationshipDiagramSOImpl;

/**
 * Package of the relationship diagram SOs.
 */
public final class RdMeta {
    public static final String NS_URI = "http://exam.vw.de/so/rd";

    public static final EPackage PACKAGE = build();

    private RdMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("rd", NS_URI, new SOFactory());

        EClass abstractNode = b.addAbstractClass("RDAbstractNodeSO", RDAbstractNodeSO.class);
        EClass node = b.addClass("RDNodeSO", RDNodeSO.class, RDNodeSOImpl::new);
        EClass edge = b.addClass("RDEdgeSO", RDEdgeSO.class, RDEdgeSOImpl::new);
        EClass diagram = b.addClass("RDRelationshipDiagramSO", RDRelationshipDiagramSO.class,
                RDRelationshipDiagramSOImpl::new);

        // The node class gets localId and outEdges only through this supertype link, because both
        // are declared on abstractNode.
        b.addSuperType(node, abstractNode);

        b.addString(abstractNode, "localId");
        b.addContainment(abstractNode, "outEdges", edge, true);

        b.addString(node, "ref");

        // the local id of the target node
        b.addString(edge, "toNode");

        // The diagram contains only instances of the concrete node class.
        b.addContainment(diagram, "nodes", node, true);

        return b.register();
    }
}
