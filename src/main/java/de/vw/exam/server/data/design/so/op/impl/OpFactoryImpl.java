/*
 * Creates arguments by the class name that OpMeta registers; operations have no typed creator
 * here.
 */
package de.vw.exam.server.data.design.so.op.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;

/**
 * Factory of the operation SOs.
 */
public class OpFactoryImpl extends SOFactory {

    public OpArgumentSO createOpArgumentSO() {
        return create("OpArgumentSO");
    }
}
