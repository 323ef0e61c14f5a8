package de.vw.exam.server.data.design.so.common;

import java.util.function.Supplier;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.cp.CpMeta;
import de.vw.exam.server.data.design.so.gen.GenMeta;
import de.vw.exam.server.data.design.so.op.OpMeta;

/**
 * Lists every SO package. Each gets a lazy entry in the global package registry, so stored text
 * can be read before any code has touched the package's meta class.
 */
public final class SOPackages {
    private static boolean registered;

    private SOPackages() {
    }

    public static synchronized void registerAll() {
        if (registered) {
            return;
        }
        register(CpMeta.NS_URI, () -> CpMeta.PACKAGE);
        register(GenMeta.NS_URI, () -> GenMeta.PACKAGE);
        register(OpMeta.NS_URI, () -> OpMeta.PACKAGE);
        registered = true;
    }

    private static void register(String nsURI, Supplier<EPackage> ePackage) {
        EPackage.Registry.INSTANCE.putIfAbsent(nsURI, new EPackage.Descriptor() {
            @Override
            public EPackage getEPackage() {
                return ePackage.get();
            }

            @Override
            public EFactory getEFactory() {
                return ePackage.get().getEFactoryInstance();
            }
        });
    }
}
