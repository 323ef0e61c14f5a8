/*
 * Immutable pairing of a subject id with a set of rights; the constructor copies the rights, so
 * later changes to the caller's collection do not reach this object.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.change;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import de.vw.exam.shared.ws1.basetypes.AuthRight;

/**
 * The rights that a user, group or circle (the subject) is to get on a new model domain.
 */
public class AssignSubjectData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Integer subjectId;
    private final Set<AuthRight> rights;

    public AssignSubjectData(Integer subjectId, Collection<AuthRight> rights) {
        this.subjectId = subjectId;
        // An EnumSet keeps the enum's declaration order and drops duplicates; it accepts no null
        // elements, so a null right makes addAll throw.
        Set<AuthRight> copy = EnumSet.noneOf(AuthRight.class);
        copy.addAll(rights);
        this.rights = Collections.unmodifiableSet(copy);
    }

    /** @return the id of the user, group or circle, in PO form */
    public Integer getSubjectId() {
        return subjectId;
    }

    /** @return the rights, in the order of their values */
    public Set<AuthRight> getRights() {
        return rights;
    }
}
