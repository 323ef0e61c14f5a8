/*
 * Gives the test unit meta data a concrete class for the package builder to instantiate; it adds
 * nothing to the inherited SO object.
 */
package de.vw.exam.server.data.design.so.tu.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tu.TUMetaDataSO;

/**
 * Implementation of {@link TUMetaDataSO}.
 */
public class TUMetaDataSOImpl extends SOObjectImpl implements TUMetaDataSO {

    public TUMetaDataSOImpl(EClass eClass) {
        super(eClass);
    }
}
