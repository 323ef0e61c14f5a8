/*
 * Puts a lazy descriptor for every SO package into EMF's global registry; a descriptor reads its
 * meta class's PACKAGE field only when the registry first resolves that namespace. For AdMeta this
 * initializes the class, builds the package and lets SOPackageBuilder.register replace the
 * descriptor. registerAll is guarded, so repeated calls do nothing.
 */
package de.vw.exam.server.data.design.so.common;

import java.util.function.Supplier;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.ad.AdMeta;
import de.vw.exam.server.data.design.so.cp.CpMeta;
import de.vw.exam.server.data.design.so.doc.DocMeta;
import de.vw.exam.server.data.design.so.em.EmMeta;
import de.vw.exam.server.data.design.so.gen.GenMeta;
import de.vw.exam.server.data.design.so.op.OpMeta;
import de.vw.exam.server.data.design.so.pm.PmMeta;
import de.vw.exam.server.data.design.so.pt.PtMeta;
import de.vw.exam.server.data.design.so.rd.RdMeta;
import de.vw.exam.server.data.design.so.rq.RqMeta;
import de.vw.exam.server.data.design.so.sc.ScMeta;
import de.vw.exam.server.data.design.so.sd.SdMeta;
import de.vw.exam.server.data.design.so.tag.TagMeta;
import de.vw.exam.server.data.design.so.tg.TgMeta;
import de.vw.exam.server.data.design.so.tp.TpMeta;
import de.vw.exam.server.data.design.so.tu.TuMeta;
import de.vw.exam.server.data.design.so.vc.VcMeta;
import de.vw.exam.server.data.design.so.vm.VmMeta;

/**
 * Lists every SO package. Each gets a lazy entry in the global package registry, so stored text
 * can be read before any code has touched the package's meta class.
 */
public final class SOPackages {
    /**
     * Read and written only inside the synchronized registerAll.
     */
    private static boolean registered;

    private SOPackages() {
    }

    public static synchronized void registerAll() {
        if (registered) {
            return;
        }
        // AdMeta.NS_URI is a compile-time constant, so reading it here does not initialize AdMeta;
        // only the supplier does.
        register(AdMeta.NS_URI, () -> AdMeta.PACKAGE);
        register(CpMeta.NS_URI, () -> CpMeta.PACKAGE);
        register(DocMeta.NS_URI, () -> DocMeta.PACKAGE);
        register(EmMeta.NS_URI, () -> EmMeta.PACKAGE);
        register(GenMeta.NS_URI, () -> GenMeta.PACKAGE);
        register(OpMeta.NS_URI, () -> OpMeta.PACKAGE);
        register(PmMeta.NS_URI, () -> PmMeta.PACKAGE);
        register(PtMeta.NS_URI, () -> PtMeta.PACKAGE);
        register(RdMeta.NS_URI, () -> RdMeta.PACKAGE);
        register(RqMeta.NS_URI, () -> RqMeta.PACKAGE);
        register(ScMeta.NS_URI, () -> ScMeta.PACKAGE);
        register(SdMeta.NS_URI, () -> SdMeta.PACKAGE);
        register(TagMeta.NS_URI, () -> TagMeta.PACKAGE);
        register(TgMeta.NS_URI, () -> TgMeta.PACKAGE);
        register(TpMeta.NS_URI, () -> TpMeta.PACKAGE);
        register(TuMeta.NS_URI, () -> TuMeta.PACKAGE);
        register(VcMeta.NS_URI, () -> VcMeta.PACKAGE);
        register(VmMeta.NS_URI, () -> VmMeta.PACKAGE);
        registered = true;
    }

    private static void register(String nsURI, Supplier<EPackage> ePackage) {
        // putIfAbsent keeps a package that its meta class already registered itself.
        EPackage.Registry.INSTANCE.putIfAbsent(nsURI, new EPackage.Descriptor() {
            @Override
            public EPackage getEPackage() {
                return ePackage.get();
            }

            @Override
            public EFactory getEFactory() {
                // Also builds the package if needed, since the factory belongs to it.
                return ePackage.get().getEFactoryInstance();
            }
        });
    }
}
