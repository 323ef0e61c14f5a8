/*
 * Maps the readable accessor names of a test suite onto the XML-named features that TpMeta
 * registers, reading and writing them by name through the inherited get and set. Renaming a
 * feature in TpMeta requires changing the matching key here, or the accessor no longer finds it.
 */
package de.vw.exam.server.data.design.so.tp.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tp.TPSysConfigSO;
import de.vw.exam.server.data.design.so.tp.TPTestSuiteSO;

/**
 * Implementation of {@link TPTestSuiteSO}.
 */
public class TPTestSuiteSOImpl extends SOObjectImpl implements TPTestSuiteSO {

    public TPTestSuiteSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getSuiteId() {
        // The suite id lives under the XML attribute name "Ref", not under a name of its own.
        return get("Ref");
    }

    @Override
    public void setSuiteId(String value) {
        set("Ref", value);
    }

    @Override
    public String getSuiteConfigId() {
        return get("mcRef");
    }

    @Override
    public void setSuiteConfigId(String value) {
        set("mcRef", value);
    }

    @Override
    public String getRuns() {
        return get("runs");
    }

    @Override
    public void setRuns(String value) {
        set("runs", value);
    }

    @Override
    public EList<TPSysConfigSO> getSysConfigs() {
        return get("sysConfigs");
    }
}
