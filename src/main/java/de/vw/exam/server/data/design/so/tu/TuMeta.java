/*
 * Builds and registers, when PACKAGE is first used, the EMF package of the test unit SOs, which
 * holds only the TUMetaDataSO class and no features.
 */
package de.vw.exam.server.data.design.so.tu;

import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.tu.impl.TUMetaDataSOImpl;

/**
 * Package of the test unit SOs.
 */
public final class TuMeta {
    public static final String NS_URI = "http://exam.vw.de/so/tu";

    public static final EPackage PACKAGE = build();

    private TuMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("tu", NS_URI, new SOFactory());

        // The returned EClass is not kept, because no features are added to it.
        b.addClass("TUMetaDataSO", TUMetaDataSO.class, TUMetaDataSOImpl::new);

        return b.register();
    }
}
