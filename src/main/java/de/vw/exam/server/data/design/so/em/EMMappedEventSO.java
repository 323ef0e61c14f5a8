/*
 * A mapped event names its short name either by id or as text, with a separate field for each;
 * externalEvent can only be read through this interface.
 */
package de.vw.exam.server.data.design.so.em;

import org.eclipse.emf.ecore.EObject;

/**
 * One mapped event: the event, the short name it is known by (a short name element or a
 * plain text) and the id of the event outside the model.
 */
public interface EMMappedEventSO extends EObject {

    String getEventId();

    void setEventId(String value);

    String getShortNameId();

    void setShortNameId(String value);

    String getShortNameString();

    void setShortNameString(String value);

    String getExternalEvent();
}
