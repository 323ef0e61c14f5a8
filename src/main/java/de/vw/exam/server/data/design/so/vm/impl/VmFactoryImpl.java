/*
 * Creates mapping classes by the class name VmMeta registers and serves as the single factory of
 * the variable mapping package.
 */
package de.vw.exam.server.data.design.so.vm.impl;

import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;
import de.vw.exam.server.data.design.so.vm.VmMeta;

/**
 * Factory of the variable mapping SOs.
 */
public class VmFactoryImpl extends SOFactory {
    /** The factory of {@link VmMeta#PACKAGE}, the same as {@link VmMeta#FACTORY}. */
    public static final VmFactoryImpl eINSTANCE = new VmFactoryImpl();

    /**
     * @return the package of this factory; it is built when this factory is used before it
     */
    @Override
    public EPackage getEPackage() {
        // When the inherited lookup gives null, reading VmMeta.PACKAGE loads VmMeta and runs its
        // build, so the caller still gets a package.
        EPackage ePackage = super.getEPackage();
        return ePackage != null ? ePackage : VmMeta.PACKAGE;
    }

    public VMMappingClassSO createVMMappingClassSO() {
        // The name must match the class name passed to addClass in VmMeta.
        return create("VMMappingClassSO");
    }
}
