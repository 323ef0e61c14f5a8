/*
 * Creates the version configuration factory, then builds and registers with it the package of the
 * version configuration SOs. The package holds one class whose single feature is the Python file
 * encoding enum.
 */
package de.vw.exam.server.data.design.so.vc;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.vc.impl.VcFactoryImpl;
import de.vw.exam.server.data.design.so.vc.impl.VersionConfigPropertiesSOImpl;
import de.vw.exam.shared.ws1.basetypes.Encoding;

/**
 * Package and factory of the version configuration SOs.
 */
public final class VcMeta {
    public static final String NS_URI = "http://exam.vw.de/so/vc";

    /**
     * FACTORY is declared before PACKAGE because static fields initialize in textual order; build
     * passes FACTORY to the builder, which would get null if the two were swapped.
     */
    public static final VcFactoryImpl FACTORY = new VcFactoryImpl();

    public static final EPackage PACKAGE = build();

    private VcMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("vc", NS_URI, FACTORY);

        EClass properties = b.addClass("VersionConfigPropertiesSO", VersionConfigPropertiesSO.class,
                VersionConfigPropertiesSOImpl::new);

        b.addEnum(properties, "pythonFileEncoding", Encoding.class);

        return b.register();
    }
}
