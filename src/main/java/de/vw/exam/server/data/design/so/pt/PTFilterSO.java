/*
 * Declares access to a filter's expressions, a containment list built by PtMeta.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A filter of a parameter table: its expressions.
 */
public interface PTFilterSO extends EObject {

    EList<PTFilterExpressionSO> getExpressions();
}
