/*
 * Defines the activity diagram metamodel at runtime: the static PACKAGE field runs build() once
 * when the class is initialized, and build() creates every class through SOPackageBuilder, links
 * the supertypes, adds the attributes and containments and registers the finished package. The
 * typed Impl classes reach these features by name, so a feature name here must match the string
 * their accessors pass to get and set. Abstract classes get no creator, so only the concrete ones
 * can be created through the package factory.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.ad.impl.ADActivityDiagramSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADArgumentValueSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADEdgeSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADJoinForkRegionSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADOperationCallNodeSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADStartNodeSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADSubActivityRegionSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADSynchronizedRegionSOImpl;
import de.vw.exam.server.data.design.so.ad.impl.ADTestFlowNodeSOImpl;
import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;

/**
 * Package of the activity diagram SOs.
 */
public final class AdMeta {
    /**
     * A compile-time constant, so SOPackages can read it without initializing this class and
     * building the package.
     */
    public static final String NS_URI = "http://exam.vw.de/so/ad";

    public static final EPackage PACKAGE = build();

    private AdMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("ad", NS_URI, new SOFactory());

        // Classes come first, because the supertype links and features below refer to these EClass
        // objects.
        EClass abstractNode = b.addAbstractClass("ADAbstractNodeSO", ADAbstractNodeSO.class);
        EClass node = b.addAbstractClass("ADNodeSO", ADNodeSO.class);
        EClass passageNode = b.addAbstractClass("ADPassageNodeSO", ADPassageNodeSO.class);
        EClass startNode = b.addClass("ADStartNodeSO", ADStartNodeSO.class, ADStartNodeSOImpl::new);
        EClass edge = b.addClass("ADEdgeSO", ADEdgeSO.class, ADEdgeSOImpl::new);
        EClass region = b.addAbstractClass("ADRegionSO", ADRegionSO.class);
        EClass joinForkRegion = b.addClass("ADJoinForkRegionSO", ADJoinForkRegionSO.class, ADJoinForkRegionSOImpl::new);
        EClass subActivityRegion = b.addClass("ADSubActivityRegionSO", ADSubActivityRegionSO.class, ADSubActivityRegionSOImpl::new);
        EClass synchronizedRegion = b.addClass("ADSynchronizedRegionSO", ADSynchronizedRegionSO.class, ADSynchronizedRegionSOImpl::new);
        EClass argumentValue = b.addClass("ADArgumentValueSO", ADArgumentValueSO.class, ADArgumentValueSOImpl::new);
        EClass operationCallNode = b.addClass("ADOperationCallNodeSO", ADOperationCallNodeSO.class, ADOperationCallNodeSOImpl::new);
        EClass testFlowNode = b.addClass("ADTestFlowNodeSO", ADTestFlowNodeSO.class, ADTestFlowNodeSOImpl::new);
        EClass activityDiagram = b.addClass("ADActivityDiagramSO", ADActivityDiagramSO.class, ADActivityDiagramSOImpl::new);

        // Start nodes extend only the abstract node, not ADNodeSO, so they cannot sit in a
        // region's passage list and ADEdgeSOImpl.getToNode never resolves to one.
        b.addSuperType(node, abstractNode);
        b.addSuperType(passageNode, node);
        b.addSuperType(startNode, abstractNode);
        b.addSuperType(region, passageNode);
        b.addSuperType(joinForkRegion, region);
        b.addSuperType(subActivityRegion, region);
        b.addSuperType(synchronizedRegion, region);
        b.addSuperType(operationCallNode, passageNode);
        b.addSuperType(testFlowNode, passageNode);

        // Declared on the abstract node, so every node kind inherits a local id and owns its
        // outgoing edges.
        b.addString(abstractNode, "localId");
        b.addContainment(abstractNode, "outEdges", edge, true);

        // the local id of the target node
        b.addString(edge, "toNode");
        b.addString(edge, "guardCondition");

        // The list holds passage nodes, and regions are passage nodes, so regions nest to any
        // depth.
        b.addContainment(region, "passageNodes", passageNode, true);

        // Each region kind declares its own startNode feature, so ADRegionSO itself has no start
        // node.
        b.addContainment(joinForkRegion, "startNode", startNode, false);

        b.addContainment(subActivityRegion, "startNode", startNode, false);

        b.addContainment(synchronizedRegion, "startNode", startNode, false);

        b.addString(argumentValue, "argumentLocalId");
        // With this default, getValue reads the empty string until a value is set.
        b.addString(argumentValue, "value", "");

        b.addString(operationCallNode, "clazzId");
        b.addString(operationCallNode, "operationId");
        b.addContainment(operationCallNode, "argumentValues", argumentValue, true);

        b.addString(testFlowNode, "testFlowId");

        // Typed as the abstract region, so any concrete region kind may serve as the root.
        b.addContainment(activityDiagram, "root", region, false);

        // Registers under NS_URI, replacing the lazy descriptor SOPackages may have put there.
        return b.register();
    }
}
