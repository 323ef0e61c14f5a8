/*
 * Builds and registers the synchronization package when the class loads. A mapping holds one
 * examId string, a mappings object contains a list of mappings, and a synchronization context
 * holds one syncConfigRef string. The context has no link to the mappings in this package, because
 * the reference is kept only as a text id.
 */
package de.vw.exam.server.data.design.so.rq;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.rq.impl.RQAttributeMappingSOImpl;
import de.vw.exam.server.data.design.so.rq.impl.RQAttributeMappingsSOImpl;
import de.vw.exam.server.data.design.so.rq.impl.RQSynchronizationContextSOImpl;

/**
 * Package of the synchronization SOs: attribute mappings and synchronization contexts.
 */
public final class RqMeta {
    public static final String NS_URI = "http://exam.vw.de/so/rq";

    public static final EPackage PACKAGE = build();

    private RqMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("rq", NS_URI, new SOFactory());

        EClass mapping = b.addClass("RQAttributeMappingSO", RQAttributeMappingSO.class, RQAttributeMappingSOImpl::new);
        EClass mappings = b.addClass("RQAttributeMappingsSO", RQAttributeMappingsSO.class, RQAttributeMappingsSOImpl::new);
        EClass syncContext = b.addClass("RQSynchronizationContextSO", RQSynchronizationContextSO.class,
                RQSynchronizationContextSOImpl::new);

        // Declared without the extra default argument that the parameter table package gives its
        // value attribute.
        b.addString(mapping, "examId");

        b.addContainment(mappings, "mappings", mapping, true);

        b.addString(syncContext, "syncConfigRef");

        return b.register();
    }
}
