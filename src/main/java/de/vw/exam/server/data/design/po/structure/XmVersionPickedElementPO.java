/*
 * Holds one row for each element a version picker holds, keyed by picker and element, with the
 * branch and version it picks and a deletion mark. The named queries find rows by element, by
 * picker, or by the element versions they pick. They also join to configuration lines to find the
 * pickers a configuration uses for an element, and delete all rows of given pickers. Most queries
 * skip rows marked deleted; byPickerIdElementIdAndIncludeIsDeleted keeps them only when
 * includeIsDeleted is true.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The version of an element that a version picker picks.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "XmVersionPickedElementPO.byElementId",
            query = "FROM XmVersionPickedElementPO pe WHERE pe.id.elementId = :elementId"),
    @NamedQuery(name = "XmVersionPickedElementPO.byElementIdBranchIdVersionIds",
            query = "SELECT pe FROM XmVersionPickedElementPO pe, XmElementVersionPO v WHERE v.id IN"
                    + " (:idObjBranchVersionId) AND pe.id.elementId = v.id.elementId AND pe.branchId = v.id.branchId AND"
                    + " pe.versionId = v.id.versionId"),
    @NamedQuery(name = "XmVersionPickedElementPO.byPicker",
            query = "FROM XmVersionPickedElementPO pe WHERE pe.id.pickerId = :pickerId"),
    @NamedQuery(name = "XmVersionPickedElementPO.byPickerIdElementIdAndIncludeIsDeleted",
            query = "FROM XmVersionPickedElementPO pe WHERE pe.id.pickerId IN (:pickerId) AND pe.id.elementId IN"
                    + " (:elementId) AND (pe.isDeleted IS NULL OR :includeIsDeleted = TRUE)"),
    @NamedQuery(name = "XmVersionPickedElementPO.deleteByPickerId",
            query = "DELETE FROM XmVersionPickedElementPO pe WHERE pe.id.pickerId IN (:pickerId)"),
    @NamedQuery(name = "XmVersionPickedElementPO.pickerId.byElemAndConfigId",
            query = "SELECT pe.id.pickerId FROM XmVersionPickedElementPO pe, XmVersionConfigLinePO l WHERE l.id.configId ="
                    + " :configId AND pe.id.pickerId = l.pickerId AND pe.id.elementId = :elementId AND pe.isDeleted IS NULL"
                    + " ORDER BY pe.id.pickerId") })
@Table(name = "XmVersionRelPicker2Element")
public class XmVersionPickedElementPO {
    @EmbeddedId
    private IdPickerElementRelation id;
    // branchId and versionId, together with the key's element id, name the picked element version;
    // they are plain columns, not part of the key.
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

    // Any non-null mark counts as deleted, not only 'D'.
    public boolean isDeleted() {
        return isDeleted != null;
    }

    // Storing null rather than another character keeps the row visible to every query that tests
    // isDeleted IS NULL.
    public void setDeleted(boolean deleted) {
        this.isDeleted = deleted ? Character.valueOf('D') : null;
    }
}
