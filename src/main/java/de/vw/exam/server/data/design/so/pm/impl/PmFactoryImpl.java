/*
 * Creates parameter-set objects by class name and reports the package that they belong to.
 */
package de.vw.exam.server.data.design.so.pm.impl;

import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PmMeta;

/**
 * Factory of the parameter set SOs.
 */
public class PmFactoryImpl extends SOFactory {
    /** The factory of {@link PmMeta#PACKAGE}, the same as {@link PmMeta#FACTORY}. */
    public static final PmFactoryImpl eINSTANCE = new PmFactoryImpl();

    /**
     * @return the package of this factory; it is built when this factory is used before it
     */
    @Override
    public EPackage getEPackage() {
        // When the inherited lookup has no package set on this factory yet, PmMeta.PACKAGE is
        // returned instead, so callers always receive a package.
        EPackage ePackage = super.getEPackage();
        return ePackage != null ? ePackage : PmMeta.PACKAGE;
    }

    public PMInstanceSO createPMInstanceSO() {
        // The string selects the class that create builds; it must match a class name in the
        // package.
        return create("PMInstanceSO");
    }
}
