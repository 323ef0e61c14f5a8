/*
 * Both lists are containment features registered in VmMeta as "classes" and "mappings", so the
 * variable mapping owns their elements.
 */
package de.vw.exam.server.data.design.so.vm;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The content of a variable mapping: its mapping classes and the mappings of their variables.
 */
public interface VMVariableMappingSO extends EObject {

    EList<VMMappingClassSO> getClasses();

    EList<VMMappingSO> getMappings();
}
