package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The parameter table of a test case, admin case or parameter table element: its variants.
 */
public interface PTParameterTableSO extends EObject {

    EList<PTVariantSO> getVariants();
}
