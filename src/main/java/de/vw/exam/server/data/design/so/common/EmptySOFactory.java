/*
 * Builds fresh diagrams by looking classes up by name in the SD and AD packages, creating them
 * through each package's factory and setting the root containment reflectively; every call returns
 * new objects that share nothing with earlier results.
 */
package de.vw.exam.server.data.design.so.common;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.ad.AdMeta;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;
import de.vw.exam.server.data.design.so.sd.SdMeta;

/**
 * Creates the empty diagrams that a flow gets when it is converted to another kind of diagram: a
 * diagram with its root and nothing below it.
 */
public final class EmptySOFactory {

    private EmptySOFactory() {
    }

    /**
     * @return a new sequence diagram without lifelines whose root step holds no steps
     */
    public static SDSequenceDiagramSO getEmptySDSequenceDiagramSO() {
        SDSequenceDiagramSO diagram = create(SdMeta.PACKAGE, "SDSequenceDiagramSO");
        set(diagram, "rootStep", create(SdMeta.PACKAGE, "SDReturnSO"));
        return diagram;
    }

    /**
     * @return a new activity diagram whose root region holds no nodes
     */
    public static ADActivityDiagramSO getEmptyADActivityDiagramSO() {
        // Reading AdMeta.PACKAGE runs AdMeta's static initializer on first use, which builds and
        // registers the AD package.
        ADActivityDiagramSO diagram = create(AdMeta.PACKAGE, "ADActivityDiagramSO");
        set(diagram, "root", create(AdMeta.PACKAGE, "ADSubActivityRegionSO"));
        return diagram;
    }

    /**
     * EcoreUtil.create goes through the class's package factory, so the typed Impl registered in
     * SOPackageBuilder comes back; the cast is unchecked, so the caller's type must match the
     * class name.
     */
    @SuppressWarnings("unchecked")
    private static <T extends EObject> T create(EPackage ePackage, String className) {
        return (T) EcoreUtil.create((EClass) ePackage.getEClassifier(className));
    }

    /**
     * Setting a containment feature makes the owner the value's container.
     */
    private static void set(EObject owner, String featureName, EObject value) {
        owner.eSet(owner.eClass().getEStructuralFeature(featureName), value);
    }
}
