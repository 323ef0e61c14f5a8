/*
 * An event mapping is just the list of its mapped events, which is changed through getEvents.
 */
package de.vw.exam.server.data.design.so.em;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The content of an event mapping: its mapped events.
 */
public interface EMEventMappingSO extends EObject {

    EList<EMMappedEventSO> getEvents();
}
