/*
 * Embeddable composite key of one element picked by one picker. Each picker and element pair gives
 * exactly one key, which is compared by value.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Id of a picked element: the picker and the element.
 */
@Embeddable
public class IdPickerElementRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long pickerId;
    private long elementId;

    /**
     * Both ids stay 0 until the persistence provider or the setters fill them.
     */
    public IdPickerElementRelation() {
    }

    public IdPickerElementRelation(long pickerId, long elementId) {
        this.pickerId = pickerId;
        this.elementId = elementId;
    }

    public long getPickerId() {
        return pickerId;
    }

    public void setPickerId(long pickerId) {
        this.pickerId = pickerId;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdPickerElementRelation)) {
            return false;
        }
        IdPickerElementRelation other = (IdPickerElementRelation) obj;
        return pickerId == other.pickerId && elementId == other.elementId;
    }

    /**
     * Hashes the same two fields that equals compares, so equal keys hash alike in maps and sets.
     */
    @Override
    public int hashCode() {
        return Objects.hash(pickerId, elementId);
    }

    @Override
    public String toString() {
        return "IdPickerElementRelation" + Arrays.asList(pickerId, elementId);
    }
}
