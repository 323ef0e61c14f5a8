/*
 * Implements a lifeline with the two string attributes localId and clazz. Its local id getter is
 * package-private and is not part of SDLifelineSO, so SDOperationCallSOImpl casts lifelines to
 * this class to match calls to them.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;

/**
 * Implementation of {@link SDLifelineSO}.
 */
public class SDLifelineSOImpl extends SOObjectImpl implements SDLifelineSO {

    public SDLifelineSOImpl(EClass eClass) {
        super(eClass);
    }

    /** @return the local id that operation calls name the lifeline by */
    String getLocalId() {
        return get("localId");
    }

    @Override
    public void setLocalId(String value) {
        set("localId", value);
    }

    @Override
    public String getClazz() {
        return get("clazz");
    }

    @Override
    public void setClazz(String value) {
        set("clazz", value);
    }
}
