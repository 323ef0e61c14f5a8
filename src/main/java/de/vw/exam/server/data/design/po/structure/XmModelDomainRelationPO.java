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
