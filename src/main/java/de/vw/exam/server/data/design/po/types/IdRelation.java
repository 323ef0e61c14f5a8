/*
 * Embeddable composite key of a relation from one element version to another element, with its
 * kind stored as a short. The kind enters and leaves as a RelationKind: the constructor and
 * setRelationType narrow its value to a short, and getRelationType looks it up again. Equality,
 * hash and text all include the kind, so two relations between the same ends that differ only in
 * kind are distinct keys.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import de.vw.exam.shared.ws1.basetypes.RelationKind;

import javax.persistence.Embeddable;

/**
 * Id of a relation: the element version it starts from, its kind and the element it points to.
 */
@Embeddable
public class IdRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long fromElementId;
    private int fromBranchId;
    private int fromVersionId;
    private long toElementId;
    /** The value of the {@link RelationKind}. */
    private short relationKind;

    public IdRelation() {
    }

    public IdRelation(long fromElementId, int fromBranchId, int fromVersionId, long toElementId,
            RelationKind relationType) {
        this.fromElementId = fromElementId;
        this.fromBranchId = fromBranchId;
        this.fromVersionId = fromVersionId;
        this.toElementId = toElementId;
        // The cast keeps only the low 16 bits of the kind's value; a null kind throws a
        // NullPointerException here.
        this.relationKind = (short) relationType.getValue();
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

    public RelationKind getRelationType() {
        // Converts the stored code back with RelationKind.get on each call; the field itself never
        // holds the enum.
        return RelationKind.get(relationKind);
    }

    public void setRelationType(RelationKind relationType) {
        this.relationKind = (short) relationType.getValue();
    }

    public long getToElementId() {
        return toElementId;
    }

    public void setToElementId(long toElementId) {
        this.toElementId = toElementId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdRelation)) {
            return false;
        }
        IdRelation other = (IdRelation) obj;
        return fromElementId == other.fromElementId && fromBranchId == other.fromBranchId && fromVersionId == other.fromVersionId && relationKind == other.relationKind && toElementId == other.toElementId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromElementId, fromBranchId, fromVersionId, toElementId, relationKind);
    }

    @Override
    public String toString() {
        // Shows the kind through getRelationType rather than as the raw short.
        return "IdRelation" + Arrays.asList(fromElementId, fromBranchId, fromVersionId, toElementId, getRelationType());
    }
}
