/*
 * Returns the campaign's suites as the containment list "tu" that TpMeta registers. The class has
 * no setter, so callers add or remove suites by editing the returned list.
 */
package de.vw.exam.server.data.design.so.tp.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tp.TPTestCampaignSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;

/**
 * Implementation of {@link TPTestCampaignSO}.
 */
public class TPTestCampaignSOImpl extends SOObjectImpl implements TPTestCampaignSO {

    public TPTestCampaignSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<TPTestSuiteSO> getSuites() {
        return get("tu");
    }
}
