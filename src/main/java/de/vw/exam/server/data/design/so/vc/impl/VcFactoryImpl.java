/*
 * Creates version configuration properties by class name through the inherited create; the name
 * must match the one VcMeta registers.
 */
package de.vw.exam.server.data.design.so.vc.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.vc.VersionConfigPropertiesSO;

/**
 * Factory of the version configuration SOs.
 */
public class VcFactoryImpl extends SOFactory {

    public VersionConfigPropertiesSO createVersionConfigPropertiesSO() {
        return create("VersionConfigPropertiesSO");
    }
}
