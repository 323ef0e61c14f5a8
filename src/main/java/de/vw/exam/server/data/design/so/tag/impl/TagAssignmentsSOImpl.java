/*
 * Implements the assignments root on top of SOObjectImpl by reading the assignedStereotypes
 * containment by the feature name TagMeta gives it; that name must stay in step with
 * TagMeta.build.
 */
package de.vw.exam.server.data.design.so.tag.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;

/**
 * Implementation of {@link TagAssignmentsSO}.
 */
public class TagAssignmentsSOImpl extends SOObjectImpl implements TagAssignmentsSO {

    public TagAssignmentsSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<TagStereotypeAssignmentSO> getAssignedStereotypes() {
        return get("assignedStereotypes");
    }
}
