/*
 * Declares the five lists of a parameter table. PtMeta builds each one as a containment, so an
 * element added to any of them becomes owned by the table.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The parameter table of a test case, admin case or parameter table element: the parameter groups
 * and parameters it uses, its classification dimensions, its filters and its variants.
 */
public interface PTParameterTableSO extends EObject {

    EList<PTParameterGroupSO> getGroups();

    EList<PTParameterSO> getParameters();

    EList<PTClassificationDimensionSO> getDimensions();

    EList<PTFilterSO> getFilters();

    EList<PTVariantSO> getVariants();
}
