/*
 * Adds nothing to SOObjectImpl; GenMeta passes its constructor to addClass for
 * ModelInconsistencySO, a class with no features.
 */
package de.vw.exam.server.data.design.so.gen.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.gen.ModelInconsistencySO;

/**
 * Implementation of {@link ModelInconsistencySO}.
 */
public class ModelInconsistencySOImpl extends SOObjectImpl implements ModelInconsistencySO {

    public ModelInconsistencySOImpl(EClass eClass) {
        super(eClass);
    }
}
