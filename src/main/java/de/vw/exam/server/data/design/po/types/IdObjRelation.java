/*
 * Embeddable composite key of a directed relation between two objects. Direction matters, so from
 * 1 to 2 and from 2 to 1 are different keys.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Id of a relation between two objects, such as a version configuration and its base
 * configuration: the object it starts from and the object it points to.
 */
@Embeddable
public class IdObjRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long fromElementId;
    private long toElementId;

    public IdObjRelation() {
    }

    public IdObjRelation(long fromElementId, long toElementId) {
        this.fromElementId = fromElementId;
        this.toElementId = toElementId;
    }

    public long getFromElementId() {
        return fromElementId;
    }

    public void setFromElementId(long fromElementId) {
        this.fromElementId = fromElementId;
    }

    public long getToElementId() {
        return toElementId;
    }

    public void setToElementId(long toElementId) {
        this.toElementId = toElementId;
    }

    /**
     * Compares both ends by value; anything that is not an IdObjRelation, null included, is
     * unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdObjRelation)) {
            return false;
        }
        IdObjRelation other = (IdObjRelation) obj;
        return fromElementId == other.fromElementId && toElementId == other.toElementId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromElementId, toElementId);
    }

    @Override
    public String toString() {
        // Prints, for example, IdObjRelation[1, 2] for a relation from 1 to 2.
        return "IdObjRelation" + Arrays.asList(fromElementId, toElementId);
    }
}
