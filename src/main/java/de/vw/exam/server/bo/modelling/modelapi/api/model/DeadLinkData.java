/*
 * Immutable value describing one relation whose target the caller can no longer reach: the target
 * element id, the relation kind, the target's domain if known and whether the target counts as
 * deleted. It defines no equals or hashCode of its own, so two instances are equal only when they
 * are the same object.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.shared.ws1.basetypes.RelationKind;

/**
 * A relation of an element version that points to an element the caller cannot reach (any more).
 */
public class DeadLinkData {
    private final long toElementId;
    private final RelationKind relationKind;
    private final Long toDomainId;
    private final boolean deleted;

    /**
     * @param toElementId the element the relation points to
     * @param relationKind the kind of the relation
     * @param toDomainId the model domain of the target element, or null when unknown
     * @param deleted whether the target has no visible version or is marked deleted
     */
    public DeadLinkData(long toElementId, RelationKind relationKind, Long toDomainId, boolean deleted) {
        this.toElementId = toElementId;
        this.relationKind = relationKind;
        this.toDomainId = toDomainId;
        this.deleted = deleted;
    }

    public long getToElementId() {
        return toElementId;
    }

    public RelationKind getRelationKind() {
        return relationKind;
    }

    public Long getToDomainId() {
        return toDomainId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toString() {
        // Prints the fields in constructor order; a null domain prints as null.
        return "DeadLinkData[" + toElementId + ", " + relationKind + ", " + toDomainId + ", " + deleted + "]";
    }
}
