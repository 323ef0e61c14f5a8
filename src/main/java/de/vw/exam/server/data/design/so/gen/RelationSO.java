/*
 * Both fields can only be written here; the kind is an enum feature and the target is a plain
 * string id.
 */
package de.vw.exam.server.data.design.so.gen;

import org.eclipse.emf.ecore.EObject;

import de.vw.exam.shared.ws1.basetypes.RelationKind;

/**
 * A relation recorded in a change log entry: its kind and the XML id of its target element.
 */
public interface RelationSO extends EObject {

    void setRelationKind(RelationKind value);

    void setToElementId(String value);
}
