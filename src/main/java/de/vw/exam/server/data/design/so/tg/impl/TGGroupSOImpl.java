/*
 * Exposes the called elements of a test group as a typed list, read through the inherited get
 * under the feature name "called". Callers change the group by editing that list, since the class
 * has no setter.
 */
package de.vw.exam.server.data.design.so.tg.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tg.TGCalledSO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;

/**
 * Implementation of {@link TGGroupSO}.
 */
public class TGGroupSOImpl extends SOObjectImpl implements TGGroupSO {

    public TGGroupSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<TGCalledSO> getCalled() {
        return get("called");
    }
}
