package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EObject;

/**
 * One variant (row) of a parameter table.
 */
public interface PTVariantSO extends EObject {

    String getName();
}
