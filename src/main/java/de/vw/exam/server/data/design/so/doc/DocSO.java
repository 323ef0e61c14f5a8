/*
 * A documentation is a list of per-language descriptions plus one history string; the descriptions
 * are changed through the returned list.
 */
package de.vw.exam.server.data.design.so.doc;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The documentation of an element version: its descriptions, one per language, and its history.
 */
public interface DocSO extends EObject {

    EList<DocDescriptionSO> getDescriptions();

    String getHistory();

    void setHistory(String value);
}
