/*
 * Declares read-only access to a mapping's exam element id; no setter is offered.
 */
package de.vw.exam.server.data.design.so.rq;

import org.eclipse.emf.ecore.EObject;

/**
 * The mapping of one attribute of a synchronization configuration: the XML id of the exam element
 * it maps to, or empty while the attribute is not mapped.
 */
public interface RQAttributeMappingSO extends EObject {

    String getExamId();
}
