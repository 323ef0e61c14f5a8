/*
 * Builds the EMF package of the sequence diagram SOs when the class initializes, and binds each
 * EClass to its interface and its implementation constructor. The static fields initialize in
 * textual order: NS_URI, then FACTORY (which initializes SdFactoryImpl), then PACKAGE from
 * build(). build first creates every class, then sets the supertypes, then adds attributes and
 * containments, because a class must exist before it can be named as a supertype or a containment
 * type. The implementation classes reach their data only through these feature names, so a name
 * changed here must also change in their get and set calls.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.sd.impl.SDAltNextSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDAltSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDArgumentValueSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDCatchSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDEmptyStepSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDFinallySOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDForSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDLifelineSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDOperationCallSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDReturnSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDSequenceDiagramSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDTestFlowRefSOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SDTrySOImpl;
import de.vw.exam.server.data.design.so.sd.impl.SdFactoryImpl;

/**
 * Package and factory of the sequence diagram SOs.
 */
public final class SdMeta {
    public static final String NS_URI = "http://exam.vw.de/so/sd";

    /**
     * Both names refer to the same object as SdFactoryImpl.eINSTANCE.
     */
    public static final SdFactoryImpl FACTORY = SdFactoryImpl.eINSTANCE;

    /**
     * This field is assigned after FACTORY, so build() passes a ready factory to the builder;
     * moved above FACTORY, it would pass null.
     */
    public static final EPackage PACKAGE = build();

    private SdMeta() {
    }

    private static EPackage build() {
        // The builder receives the package's short name, its namespace URI and its factory, and
        // register() at the end returns the finished package.
        SOPackageBuilder b = new SOPackageBuilder("sd", NS_URI, FACTORY);

        EClass lifeline = b.addClass("SDLifelineSO", SDLifelineSO.class, SDLifelineSOImpl::new);
        // Abstract classes are given no constructor; only classes added with addClass get one.
        EClass step = b.addAbstractClass("SDStepSO", SDStepSO.class);
        EClass containerStep = b.addAbstractClass("SDContainerStepSO", SDContainerStepSO.class);
        EClass returnStep = b.addClass("SDReturnSO", SDReturnSO.class, SDReturnSOImpl::new);
        EClass guardStep = b.addAbstractClass("SDGuardStepSO", SDGuardStepSO.class);
        EClass forStep = b.addClass("SDForSO", SDForSO.class, SDForSOImpl::new);
        EClass altStep = b.addClass("SDAltSO", SDAltSO.class, SDAltSOImpl::new);
        EClass altNextStep = b.addClass("SDAltNextSO", SDAltNextSO.class, SDAltNextSOImpl::new);
        EClass tryStep = b.addClass("SDTrySO", SDTrySO.class, SDTrySOImpl::new);
        EClass catchStep = b.addClass("SDCatchSO", SDCatchSO.class, SDCatchSOImpl::new);
        EClass finallyStep = b.addClass("SDFinallySO", SDFinallySO.class, SDFinallySOImpl::new);
        EClass emptyStep = b.addClass("SDEmptyStepSO", SDEmptyStepSO.class, SDEmptyStepSOImpl::new);
        EClass call = b.addAbstractClass("SdCallSO", SdCallSO.class);
        EClass argumentValue = b.addClass("SDArgumentValueSO", SDArgumentValueSO.class, SDArgumentValueSOImpl::new);
        EClass operationCall = b.addClass("SDOperationCallSO", SDOperationCallSO.class, SDOperationCallSOImpl::new);
        EClass testFlowRef = b.addClass("SDTestFlowRefSO", SDTestFlowRefSO.class, SDTestFlowRefSOImpl::new);
        EClass sequenceDiagram = b.addClass("SDSequenceDiagramSO", SDSequenceDiagramSO.class, SDSequenceDiagramSOImpl::new);

        // The supertypes run step, then container step, then guard step. An alternative and its
        // branches share guard step, while call steps derive from step directly and hold no
        // children.
        b.addSuperType(containerStep, step);
        b.addSuperType(returnStep, containerStep);
        b.addSuperType(guardStep, containerStep);
        b.addSuperType(forStep, containerStep);
        b.addSuperType(altStep, guardStep);
        b.addSuperType(altNextStep, guardStep);
        b.addSuperType(tryStep, containerStep);
        b.addSuperType(catchStep, containerStep);
        b.addSuperType(finallyStep, containerStep);
        b.addSuperType(emptyStep, step);
        b.addSuperType(call, step);
        b.addSuperType(operationCall, call);
        b.addSuperType(testFlowRef, call);

        b.addString(lifeline, "localId");
        b.addString(lifeline, "clazz");

        // Lifelines and steps both have an attribute named localId, and
        // SDSequenceDiagramSOImpl.createNextLocalId looks that name up on every contained object.
        b.addString(step, "localId");
        b.addString(step, "stepText");
        b.addBoolean(step, "commentedOut");
        b.addBoolean(step, "documentStepInReport");

        // The flag is true for list-valued containments, where the interface returns an EList, and
        // false for single-valued ones such as finally and rootStep.
        b.addContainment(containerStep, "containedSteps", step, true);

        // Guard condition, list expression and the value strings below pass an empty string as a
        // third argument, which the other string attributes omit.
        b.addString(guardStep, "guardCondition", "");

        b.addString(forStep, "listExpression", "");

        // Branches are held apart from containedSteps, so SDStepSOTreeIterator visits them after
        // the alternative's own steps.
        b.addContainment(altStep, "altNext", altNextStep, true);

        // A try step owns its catches as a list and at most one finally block.
        b.addContainment(tryStep, "catch", catchStep, true);
        b.addContainment(tryStep, "finally", finallyStep, false);

        // This attribute is not named localId, so createNextLocalId does not count argument
        // values.
        b.addString(argumentValue, "argumentLocalId");
        b.addString(argumentValue, "value", "");

        b.addString(operationCall, "operation");
        // the local id of the lifeline
        b.addString(operationCall, "targetLifeline");
        // The argument values are owned by the call and move with it in the containment tree.
        b.addContainment(operationCall, "argumentValues", argumentValue, true);

        b.addString(testFlowRef, "testFlow");

        // lastLocalId is the only int attribute; createNextLocalId reads it, raises it and writes
        // it back.
        b.addInt(sequenceDiagram, "lastLocalId");
        b.addContainment(sequenceDiagram, "lifelines", lifeline, true);
        b.addContainment(sequenceDiagram, "rootStep", returnStep, false);

        return b.register();
    }
}
