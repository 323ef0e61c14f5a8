/*
 * Builds the documentation package when the class is initialized, using the typed DocFactoryImpl
 * so callers get createDocSO and createDocDescriptionSO, and keeps the result of register() in
 * PACKAGE.
 */
package de.vw.exam.server.data.design.so.doc;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.doc.impl.DocDescriptionSOImpl;
import de.vw.exam.server.data.design.so.doc.impl.DocFactoryImpl;
import de.vw.exam.server.data.design.so.doc.impl.DocSOImpl;

/**
 * Package and factory of the documentation SOs.
 */
public final class DocMeta {
    public static final String NS_URI = "http://exam.vw.de/so/doc";

    /**
     * FACTORY must stay declared above PACKAGE: build() reads it during static initialization, and
     * a later declaration would hand null to the builder.
     */
    public static final DocFactoryImpl FACTORY = new DocFactoryImpl();

    public static final EPackage PACKAGE = build();

    private DocMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("doc", NS_URI, FACTORY);

        // Both classes are added before any feature so that the descriptions containment can refer
        // to the description class.
        EClass description = b.addClass("DocDescriptionSO", DocDescriptionSO.class, DocDescriptionSOImpl::new);
        EClass doc = b.addClass("DocSO", DocSO.class, DocSOImpl::new);

        b.addString(description, "lang");
        b.addString(description, "description");

        b.addContainment(doc, "descriptions", description, true);
        b.addString(doc, "history");

        return b.register();
    }
}
