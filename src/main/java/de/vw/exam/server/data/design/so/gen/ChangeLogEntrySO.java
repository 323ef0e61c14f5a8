/*
 * Records one change of an element: the element's identity and kind, the changed features as two
 * strings, and the relations it gained or lost. The identity fields can only be written here, the
 * changed features can also be read back, and both relation lists are changed in place.
 */
package de.vw.exam.server.data.design.so.gen;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Properties of a change log entry: the element's state before the change, its changed features
 * and the relations created and deleted with it.
 */
public interface ChangeLogEntrySO extends EObject {

    void setElementKind(ElementKind value);

    void setElementUUID(String value);

    void setOriginalName(String value);

    void setVersionPickerId(String value);

    void setParentElementId(String value);

    String getChangedElementVersionFeatures();

    void setChangedElementVersionFeatures(String value);

    String getChangedElementDetailFeatures();

    void setChangedElementDetailFeatures(String value);

    EList<RelationSO> getCreatedRelations();

    EList<RelationSO> getDeletedRelations();
}
