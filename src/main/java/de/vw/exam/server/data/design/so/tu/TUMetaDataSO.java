package de.vw.exam.server.data.design.so.tu;

import org.eclipse.emf.ecore.EObject;

/**
 * Meta data of a test suite (test unit), stored with its element version.
 */
public interface TUMetaDataSO extends EObject {
}
