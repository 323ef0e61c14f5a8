package de.vw.exam.server.data.design.so.sd.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;

/**
 * Factory of the sequence diagram SOs.
 */
public class SdFactoryImpl extends SOFactory {

    public SDLifelineSO createSDLifelineSO() {
        return create("SDLifelineSO");
    }
}
