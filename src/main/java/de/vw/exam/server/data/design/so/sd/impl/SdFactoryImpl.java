/*
 * Creates sequence diagram objects by class name through SOFactory's create, and falls back to
 * SdMeta.PACKAGE as its package.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.sd.SDEmptyStepSO;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SdMeta;

/**
 * Factory of the sequence diagram SOs.
 */
public class SdFactoryImpl extends SOFactory {
    /** The factory of {@link SdMeta#PACKAGE}, the same as {@link SdMeta#FACTORY}. */
    public static final SdFactoryImpl eINSTANCE = new SdFactoryImpl();

    /**
     * @return the package of this factory; it is built when this factory is used before it
     */
    @Override
    public EPackage getEPackage() {
        // When the superclass has no package yet, reading SdMeta.PACKAGE runs SdMeta's static
        // initialization, which builds the package with this same instance as its factory.
        EPackage ePackage = super.getEPackage();
        return ePackage != null ? ePackage : SdMeta.PACKAGE;
    }

    public SDLifelineSO createSDLifelineSO() {
        return create("SDLifelineSO");
    }

    public SDEmptyStepSO createSDEmptyStepSO() {
        return create("SDEmptyStepSO");
    }
}
