/*
 * Declares one stereotype assignment, which names its stereotype by a string id and owns the tag
 * values set for it.
 */
package de.vw.exam.server.data.design.so.tag;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A stereotype assigned to an element: the XML id of the stereotype and the values of its tag
 * definitions.
 */
public interface TagStereotypeAssignmentSO extends EObject {

    String getStereoId();

    void setStereoId(String value);

    EList<TagValueSO> getTagValues();
}
