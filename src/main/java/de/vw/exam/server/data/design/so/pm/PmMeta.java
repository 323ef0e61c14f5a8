/*
 * Builds the parameter set package when the class is initialized and keeps the result of
 * register() in PACKAGE. It nests three classes: a set contains instances, and each instance
 * contains values.
 */
package de.vw.exam.server.data.design.so.pm;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.pm.impl.PMInstanceSOImpl;
import de.vw.exam.server.data.design.so.pm.impl.PMParameterSetSOImpl;
import de.vw.exam.server.data.design.so.pm.impl.PMValueSOImpl;
import de.vw.exam.server.data.design.so.pm.impl.PmFactoryImpl;

/**
 * Package and factory of the parameter set SOs.
 */
public final class PmMeta {
    public static final String NS_URI = "http://exam.vw.de/so/pm";

    /**
     * The shared PmFactoryImpl.eINSTANCE is used here, and this field must stay above PACKAGE
     * because build() reads it during static initialization.
     */
    public static final PmFactoryImpl FACTORY = PmFactoryImpl.eINSTANCE;

    public static final EPackage PACKAGE = build();

    private PmMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("pm", NS_URI, FACTORY);

        // All three classes are added before any feature so that each containment can name its
        // target class. The set's instances and the instance's values are both list containments.
        EClass value = b.addClass("PMValueSO", PMValueSO.class, PMValueSOImpl::new);
        EClass instance = b.addClass("PMInstanceSO", PMInstanceSO.class, PMInstanceSOImpl::new);
        EClass parameterSet = b.addClass("PMParameterSetSO", PMParameterSetSO.class, PMParameterSetSOImpl::new);

        b.addString(value, "paramId");
        b.addString(value, "value");

        b.addString(instance, "clazzId");
        b.addContainment(instance, "values", value, true);

        b.addContainment(parameterSet, "instances", instance, true);

        return b.register();
    }
}
