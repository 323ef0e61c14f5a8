/*
 * Declares the root of a tag assignment tree, which owns the stereotype assignments of one element
 * version in list order.
 */
package de.vw.exam.server.data.design.so.tag;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The stereotypes assigned to an element version, with their tag values.
 */
public interface TagAssignmentsSO extends EObject {

    EList<TagStereotypeAssignmentSO> getAssignedStereotypes();
}
