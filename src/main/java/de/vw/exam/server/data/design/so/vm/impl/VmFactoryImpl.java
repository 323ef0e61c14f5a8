package de.vw.exam.server.data.design.so.vm.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.vm.VMMappingClassSO;

/**
 * Factory of the variable mapping SOs.
 */
public class VmFactoryImpl extends SOFactory {

    public VMMappingClassSO createVMMappingClassSO() {
        return create("VMMappingClassSO");
    }
}
