/*
 * Declares a variant's read-only name and its two lists, values and assigned classification
 * values, which PtMeta builds as containments owned by the variant.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * One variant (row) of a parameter table: its values and the classification values assigned to
 * it.
 */
public interface PTVariantSO extends EObject {

    String getName();

    EList<PTValueSO> getValues();

    EList<PTClassificationValueSO> getAssignedClassificationValues();
}
