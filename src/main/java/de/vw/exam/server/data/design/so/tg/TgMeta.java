/*
 * Builds and registers the test group package when the class initializes: a group owns an ordered
 * list of call entries, and each entry has three string attributes. Unlike SdMeta and TagMeta, it
 * passes a plain SOFactory and keeps no factory field.
 */
package de.vw.exam.server.data.design.so.tg;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.tg.impl.TGCalledSOImpl;
import de.vw.exam.server.data.design.so.tg.impl.TGGroupSOImpl;

/**
 * Package of the test group SOs.
 */
public final class TgMeta {
    public static final String NS_URI = "http://exam.vw.de/so/tg";

    public static final EPackage PACKAGE = build();

    private TgMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("tg", NS_URI, new SOFactory());

        EClass called = b.addClass("TGCalledSO", TGCalledSO.class, TGCalledSOImpl::new);
        EClass group = b.addClass("TGGroupSO", TGGroupSO.class, TGGroupSOImpl::new);

        b.addString(called, "calledElementId");
        // runs and retry pass an empty string as a third argument, while calledElementId does not.
        b.addString(called, "runs", "");
        b.addString(called, "retry", "");

        b.addContainment(group, "called", called, true);

        return b.register();
    }
}
