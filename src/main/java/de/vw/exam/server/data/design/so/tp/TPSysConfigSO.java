/*
 * TpMeta registers the single string feature "id" that getId and setId read and write.
 */
package de.vw.exam.server.data.design.so.tp;

import org.eclipse.emf.ecore.EObject;

/**
 * A system configuration a test suite of a campaign runs with: the XML id of the configuration.
 */
public interface TPSysConfigSO extends EObject {

    String getId();

    void setId(String value);
}
