/*
 * Declares one entry of a test group: the called element's id, and the run and retry counts kept
 * as strings rather than numbers, each with a getter and a setter.
 */
package de.vw.exam.server.data.design.so.tg;

import org.eclipse.emf.ecore.EObject;

/**
 * One call of a test group: the called test group or test flow, and how often it runs and is
 * retried (texts that may hold links).
 */
public interface TGCalledSO extends EObject {

    String getCalledElementId();

    void setCalledElementId(String value);

    String getRuns();

    void setRuns(String value);

    String getRetry();

    void setRetry(String value);
}
