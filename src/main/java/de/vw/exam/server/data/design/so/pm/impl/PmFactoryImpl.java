package de.vw.exam.server.data.design.so.pm.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;

/**
 * Factory of the parameter set SOs.
 */
public class PmFactoryImpl extends SOFactory {

    public PMInstanceSO createPMInstanceSO() {
        return create("PMInstanceSO");
    }
}
