/*
 * Maps XmModelRelDomain2Domain rows, each keyed by an IdVersionRelation that combines the source
 * element, branch and version, the target element and a picker. Callers find or delete whole sets
 * of these rows through the named queries: by source version, by branch, by picker or by target
 * element. The three extra columns have only getters, so their values come from the database.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdVersionRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A relation from a model domain version to another model domain, for one picker.
 */
@Entity
@NamedQueries({
    // deleteForBranchPicker removes a relation only when no XmVersionPickedElementPO row still
    // ties the same picker to the same source element, branch and version. For example, with
    // pickers 4 and 5, a relation whose source version picker 4 still picks survives. byToId
    // matches on the target element alone, so it returns relations from every branch, version and
    // picker.
    @NamedQuery(name = "XmModelDomainRelationPO.fromElementVersion",
            query = "FROM XmModelDomainRelationPO r WHERE r.id.fromElementId = :elementId AND r.id.fromBranchId ="
                    + " :branchId AND r.id.fromVersionId = :versionId"),
    @NamedQuery(name = "XmModelDomainRelationPO.deleteForElementVersion",
            query = "DELETE FROM XmModelDomainRelationPO r WHERE r.id.fromElementId = :elementId AND"
                    + " r.id.fromBranchId = :branchId AND r.id.fromVersionId = :versionId"),
    @NamedQuery(name = "XmModelDomainRelationPO.deleteForBranch",
            query = "DELETE FROM XmModelDomainRelationPO r WHERE r.id.fromBranchId = :branchId"),
    @NamedQuery(name = "XmModelDomainRelationPO.deleteForBranchPicker",
            query = "DELETE FROM XmModelDomainRelationPO r WHERE r.id.fromBranchId = :branchId AND r.id.pickerId IN"
                    + " (:pickerId) AND NOT EXISTS (SELECT pe FROM XmVersionPickedElementPO pe WHERE pe.id.pickerId = r.id.pickerId"
                    + " AND pe.id.elementId = r.id.fromElementId AND pe.branchId = r.id.fromBranchId AND pe.versionId ="
                    + " r.id.fromVersionId)"),
    @NamedQuery(name = "XmModelDomainRelationPO.deleteForPicker",
            query = "DELETE FROM XmModelDomainRelationPO r WHERE r.id.pickerId IN (:pickerId)"),
    @NamedQuery(name = "XmModelDomainRelationPO.byFromId",
            query = "FROM XmModelDomainRelationPO r WHERE r.id.fromElementId = :elementId AND"
                    + " r.id.fromBranchId = :branchId AND r.id.fromVersionId = :versionId"),
    @NamedQuery(name = "XmModelDomainRelationPO.byToId",
            query = "FROM XmModelDomainRelationPO r WHERE r.id.toElementId = :elementId") })
@Table(name = "XmModelRelDomain2Domain")
public class XmModelDomainRelationPO {
    @EmbeddedId
    private IdVersionRelation id;
    private Long minPickerDate;
    private Long maxPickerDate;
    private Integer maxBranchId;

    public IdVersionRelation getId() {
        return id;
    }

    public void setId(IdVersionRelation id) {
        this.id = id;
    }

    public Long getMinPickerDate() {
        return minPickerDate;
    }

    public Long getMaxPickerDate() {
        return maxPickerDate;
    }

    public Integer getMaxBranchId() {
        return maxBranchId;
    }
}
