/*
 * Embeddable composite key of one element version. It can be changed through its setters and is
 * compared by value over all three ids.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Id of an element version: element, branch and version.
 */
@Embeddable
public class IdObjBranchVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private long elementId;
    private int branchId;
    private int versionId;

    /**
     * Leaves all ids at 0, for the persistence provider or for callers that set them one by one.
     */
    public IdObjBranchVersion() {
    }

    public IdObjBranchVersion(long elementId, int branchId, int versionId) {
        this.elementId = elementId;
        this.branchId = branchId;
        this.versionId = versionId;
    }

    /** Copies the other id. */
    public IdObjBranchVersion(IdObjBranchVersion other) {
        // Gives an independent key that can be changed with the setters without touching the
        // original.
        this(other.elementId, other.branchId, other.versionId);
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    /**
     * If a key's fields change after it is put into a hashed collection, it is no longer found
     * there, because equals and hashCode read the current fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdObjBranchVersion)) {
            return false;
        }
        IdObjBranchVersion other = (IdObjBranchVersion) obj;
        return elementId == other.elementId && branchId == other.branchId && versionId == other.versionId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(elementId, branchId, versionId);
    }

    @Override
    public String toString() {
        // Prints, for example, IdObjBranchVersion[5, 1, 3] for element 5, branch 1, version 3.
        return "IdObjBranchVersion" + Arrays.asList(elementId, branchId, versionId);
    }
}
