/*
 * Stores the system configuration id in the string feature "id" that TpMeta registers for this
 * class, reading and writing it by that name through the inherited get and set.
 */
package de.vw.exam.server.data.design.so.tp.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tp.TPSysConfigSO;

/**
 * Implementation of {@link TPSysConfigSO}.
 */
public class TPSysConfigSOImpl extends SOObjectImpl implements TPSysConfigSO {

    public TPSysConfigSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getId() {
        return get("id");
    }

    @Override
    public void setId(String value) {
        set("id", value);
    }
}
