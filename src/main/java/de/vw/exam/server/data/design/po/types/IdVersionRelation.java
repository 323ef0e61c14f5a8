/*
 * Embeddable composite key of a relation from one domain version to a domain, held for one picker.
 * All five ids can be changed through setters, and all of them take part in equality, hashing and
 * text, so the same domain pair held for two pickers gives two distinct keys. The copy constructor
 * gives a separate key that can be changed without altering the original.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Id of a domain relation: the domain version it starts from, the domain it points to and the picker it holds for.
 */
@Embeddable
public class IdVersionRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long fromElementId;
    private int fromBranchId;
    private int fromVersionId;
    private long toElementId;
    private long pickerId;

    /**
     * Leaves all ids at 0, for the persistence provider or for callers that set them one by one.
     */
    public IdVersionRelation() {
    }

    public IdVersionRelation(long fromElementId, int fromBranchId, int fromVersionId, long toElementId, long pickerId) {
        this.fromElementId = fromElementId;
        this.fromBranchId = fromBranchId;
        this.fromVersionId = fromVersionId;
        this.toElementId = toElementId;
        this.pickerId = pickerId;
    }

    /** Copies the other id. */
    public IdVersionRelation(IdVersionRelation other) {
        this(other.fromElementId, other.fromBranchId, other.fromVersionId, other.toElementId, other.pickerId);
    }

    public long getFromElementId() {
        return fromElementId;
    }

    public void setFromElementId(long fromElementId) {
        this.fromElementId = fromElementId;
    }

    public int getFromBranchId() {
        return fromBranchId;
    }

    public void setFromBranchId(int fromBranchId) {
        this.fromBranchId = fromBranchId;
    }

    public int getFromVersionId() {
        return fromVersionId;
    }

    public void setFromVersionId(int fromVersionId) {
        this.fromVersionId = fromVersionId;
    }

    public long getToElementId() {
        return toElementId;
    }

    public void setToElementId(long toElementId) {
        this.toElementId = toElementId;
    }

    public long getPickerId() {
        return pickerId;
    }

    public void setPickerId(long pickerId) {
        this.pickerId = pickerId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdVersionRelation)) {
            return false;
        }
        IdVersionRelation other = (IdVersionRelation) obj;
        // If any field of a key changes after it is put into a hashed collection, the key can no
        // longer be found there, because this method and hashCode read the current fields.
        return fromElementId == other.fromElementId && fromBranchId == other.fromBranchId && fromVersionId == other.fromVersionId && toElementId == other.toElementId && pickerId == other.pickerId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromElementId, fromBranchId, fromVersionId, toElementId, pickerId);
    }

    @Override
    public String toString() {
        // Prints, for example, IdVersionRelation[7, 1, 2, 9, 4] for version 2 of element 7 on
        // branch 1, pointing at 9 for picker 4.
        return "IdVersionRelation" + Arrays.asList(fromElementId, fromBranchId, fromVersionId, toElementId, pickerId);
    }
}
