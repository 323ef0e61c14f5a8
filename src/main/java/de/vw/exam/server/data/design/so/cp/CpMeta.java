/*
 * Builds the EMF package for the composition types when the class is initialized, with
 * SOPackageBuilder and a plain SOFactory, and keeps the result of register() in PACKAGE. No typed
 * create methods exist for these classes.
 */
package de.vw.exam.server.data.design.so.cp;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.cp.impl.CPCallSOImpl;
import de.vw.exam.server.data.design.so.cp.impl.CPCompositionSOImpl;

/**
 * Package of the test composition SOs.
 */
public final class CpMeta {
    public static final String NS_URI = "http://exam.vw.de/so/cp";

    public static final EPackage PACKAGE = build();

    private CpMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("cp", NS_URI, new SOFactory());

        // CPCallSO is added before the composition so that the root containment below can refer to
        // it.
        EClass call = b.addClass("CPCallSO", CPCallSO.class, CPCallSOImpl::new);
        b.addString(call, "callID");
        b.addString(call, "testFlowId");
        b.addString(call, "parameterSetId");
        // The call class contains a list of itself, which lets calls nest to any depth; the true
        // flag matches getCalled returning an EList.
        b.addContainment(call, "called", call, true);

        EClass composition = b.addClass("CPCompositionSO", CPCompositionSO.class, CPCompositionSOImpl::new);
        // Here the flag is false, matching getRoot's single CPCallSO.
        b.addContainment(composition, "root", call, false);

        return b.register();
    }
}
