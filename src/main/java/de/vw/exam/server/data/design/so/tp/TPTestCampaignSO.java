/*
 * The suites are the containment feature that TpMeta registers as "tu", so the campaign owns them.
 */
package de.vw.exam.server.data.design.so.tp;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The content of a test campaign: its test suites.
 */
public interface TPTestCampaignSO extends EObject {

    EList<TPTestSuiteSO> getSuites();
}
