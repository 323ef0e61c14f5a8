/*
 * Each accessor maps to an XML-named feature that TpMeta registers: the suite id to "Ref", the
 * suite configuration id to "mcRef", runs to "runs", and the owned system configurations to
 * "sysConfigs".
 */
package de.vw.exam.server.data.design.so.tp;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One test suite of a test campaign: the suite, the version configuration and the system
 * configurations it runs with and how often it runs (a text that may hold links).
 */
public interface TPTestSuiteSO extends EObject {

    String getSuiteId();

    void setSuiteId(String value);

    String getSuiteConfigId();

    void setSuiteConfigId(String value);

    String getRuns();

    void setRuns(String value);

    EList<TPSysConfigSO> getSysConfigs();
}
