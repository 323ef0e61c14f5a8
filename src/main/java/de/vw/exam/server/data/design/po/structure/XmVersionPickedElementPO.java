package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The version of an element that a version picker picks.
 */
@Entity
@Table(name = "XmVersionRelPicker2Element")
public class XmVersionPickedElementPO {
    @EmbeddedId
    private IdPickerElementRelation id;
    private int branchId;
    private int versionId;
    /** The mark of an element the picker picks as deleted: 'D', or null. */
    private Character isDeleted;

    public IdPickerElementRelation getId() {
        return id;
    }

    public void setId(IdPickerElementRelation id) {
        this.id = id;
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

    public boolean isDeleted() {
        return isDeleted != null;
    }

    public void setDeleted(boolean deleted) {
        this.isDeleted = deleted ? Character.valueOf('D') : null;
    }
}
