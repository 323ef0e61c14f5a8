/*
 * Backs a parameter set whose only accessor returns its instances, the PMInstanceSO objects that
 * the inherited name-keyed get finds under "instances".
 */
package de.vw.exam.server.data.design.so.pm.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;

/**
 * Implementation of {@link PMParameterSetSO}.
 */
public class PMParameterSetSOImpl extends SOObjectImpl implements PMParameterSetSO {

    public PMParameterSetSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<PMInstanceSO> getInstances() {
        return get("instances");
    }
}
