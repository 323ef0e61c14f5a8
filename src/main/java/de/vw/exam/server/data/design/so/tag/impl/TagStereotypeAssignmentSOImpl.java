/*
 * Implements a stereotype assignment with the string attribute stereoId and the tagValues
 * containment list, both read and written through SOObjectImpl by the feature names TagMeta
 * defines. Tag values added to the list become children of this assignment.
 */
package de.vw.exam.server.data.design.so.tag.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.so.tag.TagValueSO;

/**
 * Implementation of {@link TagStereotypeAssignmentSO}.
 */
public class TagStereotypeAssignmentSOImpl extends SOObjectImpl implements TagStereotypeAssignmentSO {

    public TagStereotypeAssignmentSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getStereoId() {
        return get("stereoId");
    }

    @Override
    public void setStereoId(String value) {
        set("stereoId", value);
    }

    @Override
    public EList<TagValueSO> getTagValues() {
        return get("tagValues");
    }
}
