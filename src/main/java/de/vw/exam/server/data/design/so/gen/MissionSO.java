/*
 * A mission stores only the element kind, and it can only be set here.
 */
package de.vw.exam.server.data.design.so.gen;

import org.eclipse.emf.ecore.EObject;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Properties of a generator mission, stored with the mission: the kind of the subject element.
 */
public interface MissionSO extends EObject {

    void setElementKind(ElementKind value);
}
