/*
 * Holds a language and a text; only the text has a getter, while the language can only be set.
 */
package de.vw.exam.server.data.design.so.doc;

import org.eclipse.emf.ecore.EObject;

/**
 * The description of an element in one language.
 */
public interface DocDescriptionSO extends EObject {

    void setLang(String value);

    String getDescription();

    void setDescription(String value);
}
