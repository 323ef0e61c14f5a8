/*
 * Maps one XmRelation row: a typed link from one element version (from element, branch and
 * version) to a target element, not to a target version. The whole row is its IdRelation key and
 * the class has no other field. A relation is therefore added or removed, never edited in place.
 * The named queries read and delete relations by source version, by branch, by target, by kind and
 * by version picker.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A relation from an element version to an element. Its named queries find the relations from
 * versions that the given pickers (:pickerId) pick, by source elements, targets and kinds.
 */
@Entity
@NamedQueries({
    // allToRel, fromElementVersion and fromElementVersionByKind ignore pickers. The DELETE queries
    // are bulk JPQL and do not touch relation objects already loaded in the persistence context.
    // deleteForBranchPicker spares relations whose source version any given picker names,
    // deleted-marked or not. notUsed.byDomainId lists relations whose source no picker entry names
    // at all. domToDom.byDomainId takes relations from the domain element itself to other model
    // domains. The picker queries skip deleted entries and use DISTINCT, since several pickers may
    // pick one source version.
    @NamedQuery(name = "XmElementRelationPO.allToRel",
            query = "FROM XmElementRelationPO r WHERE r.id.toElementId = :toId AND r.id.relationKind = :relationKind"),
    @NamedQuery(name = "XmElementRelationPO.fromElementVersion",
            query = "FROM XmElementRelationPO r WHERE r.id.fromElementId = :elementId AND r.id.fromBranchId = :branchId"
                    + " AND r.id.fromVersionId = :versionId"),
    @NamedQuery(name = "XmElementRelationPO.fromElementVersionByKind",
            query = "FROM XmElementRelationPO r WHERE r.id.fromElementId = :elementId AND r.id.fromBranchId = :branchId"
                    + " AND r.id.fromVersionId = :versionId AND r.id.relationKind IN (:relationKind)"),
    @NamedQuery(name = "XmElementRelationPO.deleteForElementVersion",
            query = "DELETE FROM XmElementRelationPO r WHERE r.id.fromElementId = :elementId AND r.id.fromBranchId ="
                    + " :branchId AND r.id.fromVersionId = :versionId"),
    @NamedQuery(name = "XmElementRelationPO.deleteForBranch",
            query = "DELETE FROM XmElementRelationPO r WHERE r.id.fromBranchId = :branchId"),
    @NamedQuery(name = "XmElementRelationPO.deleteForBranchPicker",
            query = "DELETE FROM XmElementRelationPO r WHERE r.id.fromBranchId = :branchId AND NOT EXISTS (SELECT pe FROM"
                    + " XmVersionPickedElementPO pe WHERE pe.id.pickerId IN (:pickerId) AND pe.id.elementId = r.id.fromElementId"
                    + " AND pe.branchId = r.id.fromBranchId AND pe.versionId = r.id.fromVersionId)"),
    @NamedQuery(name = "XmElementRelationPO.notUsed.byDomainId",
            query = "SELECT r FROM XmElementRelationPO r, XmElementPO e WHERE e.id = r.id.fromElementId AND e.domainId ="
                    + " :domainId AND NOT EXISTS (SELECT pe FROM XmVersionPickedElementPO pe WHERE pe.id.elementId ="
                    + " r.id.fromElementId AND pe.branchId = r.id.fromBranchId AND pe.versionId = r.id.fromVersionId)"),
    @NamedQuery(name = "XmElementRelationPO.domToDom.byDomainId",
            query = "SELECT r FROM XmElementRelationPO r WHERE r.id.fromElementId = :domainId AND EXISTS (SELECT d FROM"
                    + " XmModelDomainPO d WHERE d.id = r.id.toElementId)"),
    @NamedQuery(name = "XmElementRelationPO.from",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.fromElementId IN (:fromId)"),
    @NamedQuery(name = "XmElementRelationPO.to",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.toElementId IN (:toId)"),
    @NamedQuery(name = "XmElementRelationPO.fromTo",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.fromElementId IN (:fromId) AND r.id.toElementId IN (:toId)"),
    @NamedQuery(name = "XmElementRelationPO.rel",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.relationKind IN (:relationKind)"),
    @NamedQuery(name = "XmElementRelationPO.fromRel",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.fromElementId IN (:fromId) AND r.id.relationKind IN"
                    + " (:relationKind)"),
    @NamedQuery(name = "XmElementRelationPO.toRel",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.toElementId IN (:toId) AND r.id.relationKind IN"
                    + " (:relationKind)"),
    @NamedQuery(name = "XmElementRelationPO.fromToRel",
            query = "SELECT DISTINCT r FROM XmElementRelationPO r, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " r.id.fromElementId AND p.branchId = r.id.fromBranchId AND p.versionId ="
                    + " r.id.fromVersionId AND r.id.fromElementId IN (:fromId) AND r.id.toElementId IN (:toId)"
                    + " AND r.id.relationKind IN (:relationKind)") })
@Table(name = "XmRelation")
public class XmElementRelationPO {
    // IdRelation carries the fields the queries read: fromElementId, fromBranchId, fromVersionId,
    // toElementId and relationKind. As the primary key, it keeps the same relation of the same
    // kind from being stored twice for one source version.
    @EmbeddedId
    private IdRelation id;

    // No-argument constructor for JPA; id stays null until setId.
    public XmElementRelationPO() {
    }

    // The way to build a new relation, since the key is all the row holds.
    public XmElementRelationPO(IdRelation id) {
        this.id = id;
    }

    public IdRelation getId() {
        return id;
    }

    public void setId(IdRelation id) {
        this.id = id;
    }
}
