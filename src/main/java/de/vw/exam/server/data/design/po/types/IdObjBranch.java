/*
 * Embeddable composite key of an element on one branch. It is compared by value, so two instances
 * with the same element and branch ids are equal and hash alike.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Id of an element on a branch.
 */
@Embeddable
public class IdObjBranch implements Serializable {
    private static final long serialVersionUID = 1L;

    private long elementId;
    private int branchId;

    /**
     * No-argument constructor for the persistence provider; both ids stay 0 until it fills them.
     */
    protected IdObjBranch() {
    }

    public IdObjBranch(long elementId, int branchId) {
        this.elementId = elementId;
        this.branchId = branchId;
    }

    public long getElementId() {
        return elementId;
    }

    public int getBranchId() {
        return branchId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdObjBranch)) {
            return false;
        }
        IdObjBranch other = (IdObjBranch) obj;
        return elementId == other.elementId && branchId == other.branchId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(elementId, branchId);
    }

    @Override
    public String toString() {
        return "IdObjBranch" + Arrays.asList(elementId, branchId);
    }
}
