/*
 * Adds nothing to SOObjectImpl; GenMeta passes its constructor to addClass for
 * SubGeneratorStateSO, which has no features.
 */
package de.vw.exam.server.data.design.so.gen.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.gen.SubGeneratorStateSO;

/**
 * Implementation of {@link SubGeneratorStateSO}.
 */
public class SubGeneratorStateSOImpl extends SOObjectImpl implements SubGeneratorStateSO {

    public SubGeneratorStateSOImpl(EClass eClass) {
        super(eClass);
    }
}
