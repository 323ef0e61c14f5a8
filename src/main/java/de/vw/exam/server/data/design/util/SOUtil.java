/*
 * Finds the assignment of one stereotype among an element version's tag assignments. When asked
 * to, it creates an empty one through EMF and adds it.
 */
package de.vw.exam.server.data.design.util;

import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagMeta;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Helpers for reading and changing SOs.
 */
public final class SOUtil {
    private SOUtil() {
    }

    /**
     * @param so the tag assignments of an element version
     * @param id the XML id of the stereotype
     * @param create whether to assign the stereotype, without tag values, when it is not assigned
     * @return the assignment of the stereotype; null when it is not assigned and create is false
     */
    public static TagStereotypeAssignmentSO getAssign(TagAssignmentsSO so, String id, boolean create) {
        // A linear scan where the first assignment with an equal stereotype id wins, so a list
        // holding the id twice returns the earlier entry.
        for (TagStereotypeAssignmentSO assignment : so.getAssignedStereotypes()) {
            if (id.equals(assignment.getStereoId())) {
                return assignment;
            }
        }
        if (!create) {
            return null;
        }
        TagStereotypeAssignmentSO assignment = (TagStereotypeAssignmentSO) EcoreUtil
                .create((EClass) TagMeta.PACKAGE.getEClassifier("TagStereotypeAssignmentSO"));
        assignment.setStereoId(id);
        // Adding the new assignment to the list means the next call with the same id finds it
        // rather than creating another.
        so.getAssignedStereotypes().add(assignment);
        return assignment;
    }
}
