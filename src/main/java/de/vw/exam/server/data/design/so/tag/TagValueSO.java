/*
 * Declares a single tag value: the tag definition id and the value are both plain strings, each
 * with a getter and a setter.
 */
package de.vw.exam.server.data.design.so.tag;

import org.eclipse.emf.ecore.EObject;

/**
 * The value of one tag definition in a stereotype assignment: the XML id of the tag definition and
 * the value (a text that may hold links).
 */
public interface TagValueSO extends EObject {

    String getTagDefId();

    void setTagDefId(String value);

    String getValue();

    void setValue(String value);
}
