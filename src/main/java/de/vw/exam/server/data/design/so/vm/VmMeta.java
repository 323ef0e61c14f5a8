/*
 * Builds and registers the package of the variable mapping SOs with the shared factory instance. A
 * variable mapping owns a list of mapping classes and a list of mappings, each of which carries
 * string features. FACTORY is VmFactoryImpl.eINSTANCE itself, so both classes hand out the same
 * object.
 */
package de.vw.exam.server.data.design.so.vm;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.vm.impl.VMMappingClassSOImpl;
import de.vw.exam.server.data.design.so.vm.impl.VMMappingSOImpl;
import de.vw.exam.server.data.design.so.vm.impl.VMVariableMappingSOImpl;
import de.vw.exam.server.data.design.so.vm.impl.VmFactoryImpl;

/**
 * Package and factory of the variable mapping SOs.
 */
public final class VmMeta {
    public static final String NS_URI = "http://exam.vw.de/so/vm";

    /**
     * FACTORY must be initialized before PACKAGE, since build hands it to the builder; both names
     * refer to the single VmFactoryImpl.eINSTANCE.
     */
    public static final VmFactoryImpl FACTORY = VmFactoryImpl.eINSTANCE;

    public static final EPackage PACKAGE = build();

    private VmMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("vm", NS_URI, FACTORY);

        EClass mappingClass = b.addClass("VMMappingClassSO", VMMappingClassSO.class, VMMappingClassSOImpl::new);
        EClass mapping = b.addClass("VMMappingSO", VMMappingSO.class, VMMappingSOImpl::new);
        EClass variableMapping = b.addClass("VMVariableMappingSO", VMVariableMappingSO.class, VMVariableMappingSOImpl::new);

        b.addString(mappingClass, "clazzId");

        b.addString(mapping, "attrId");
        b.addString(mapping, "shortNameId", "");
        b.addString(mapping, "shortNameString", "");

        b.addContainment(variableMapping, "classes", mappingClass, true);
        b.addContainment(variableMapping, "mappings", mapping, true);

        return b.register();
    }
}
