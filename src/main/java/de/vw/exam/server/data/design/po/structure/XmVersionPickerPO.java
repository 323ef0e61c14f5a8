/*
 * JPA entity for table XmVersionPicker, one row per version picker. Each row points through the
 * elementId column to an XmElementPO, targets a branch by its numeric id and may carry a domain
 * id. The picker kind is stored as a single character and is turned into a VersionPickerKind only
 * in the accessors. The named queries find pickers or their ids by branch, kind, domain, uuid or
 * configuration. They join XmVersionBranchPO to filter on branch visibility and
 * XmVersionConfigLinePO to reach pickers through configuration lines. Queries on
 * XmVersionPickedElementPO read which element versions a picker picks and skip rows whose
 * isDeleted is set.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A version picker: picks one version of each element it holds.
 */
@Entity
@NamedQueries({
    // Parameters used with IN (:...) take a collection of values, while those compared with = take
    // a single value. Queries over configuration lines use DISTINCT because one picker can sit on
    // lines of several of the given configurations. byDomainIdsAndPickerKindAndVisibility always
    // requires b.visible = true and has no visibility parameter. id.byElementId and id.byUuid
    // return two-column rows (element id or uuid first, then picker id) rather than entities.
    @NamedQuery(name = "XmVersionPickerPO.allByBranchId",
            query = "FROM XmVersionPickerPO p WHERE p.targetBranchId = :targetBranchId"),
    @NamedQuery(name = "XmVersionPickerPO.allByBranchIdAndPickerKind",
            query = "FROM XmVersionPickerPO p WHERE p.targetBranchId = :targetBranchId AND p.pickerKind IN (:pickerKind)"),
    @NamedQuery(name = "XmVersionPickerPO.allByBranchIdAndVisibility",
            query = "SELECT p FROM XmVersionPickerPO p, XmVersionBranchPO b WHERE p.targetBranchId = :targetBranchId"
                    + " AND b.id = p.targetBranchId AND b.visible = :isVisible"),
    @NamedQuery(name = "XmVersionPickerPO.allByBranchIdAndPickerKindAndVisibility",
            query = "SELECT p FROM XmVersionPickerPO p, XmVersionBranchPO b WHERE p.targetBranchId = :targetBranchId"
                    + " AND p.pickerKind IN (:pickerKind) AND b.id = p.targetBranchId AND b.visible = :isVisible"),
    @NamedQuery(name = "XmVersionPickerPO.byBranchIdAndPickerKind",
            query = "FROM XmVersionPickerPO p WHERE p.targetBranchId = :targetBranchId AND p.pickerKind = :pickerKind"),
    @NamedQuery(name = "XmVersionPickerPO.byBranchNameAndPickerKind",
            query = "SELECT p FROM XmVersionPickerPO p, XmVersionBranchPO b WHERE b.id = p.targetBranchId AND b.name ="
                    + " :branchName AND p.pickerKind = :pickerKind"),
    @NamedQuery(name = "XmVersionPickerPO.byConfigId",
            query = "SELECT DISTINCT p FROM XmVersionPickerPO p, XmVersionConfigLinePO l WHERE l.id.configId IN (:configId)"
                    + " AND p.id = l.pickerId"),
    @NamedQuery(name = "XmVersionPickerPO.byConfigIdAndPickerKind",
            query = "SELECT DISTINCT p FROM XmVersionPickerPO p, XmVersionConfigLinePO l WHERE l.id.configId IN"
                    + " (:configId) AND p.id = l.pickerId AND p.pickerKind IN (:pickerKind)"),
    @NamedQuery(name = "XmVersionPickerPO.byDomainIdsAndPickerKind",
            query = "FROM XmVersionPickerPO p WHERE p.domainId IN (:domainId) AND p.pickerKind IN (:pickerKind)"),
    @NamedQuery(name = "XmVersionPickerPO.byDomainIdsAndPickerKindAndVisibility",
            query = "SELECT p FROM XmVersionPickerPO p, XmVersionBranchPO b WHERE p.domainId IN (:domainId)"
                    + " AND p.pickerKind IN (:pickerKind) AND b.id = p.targetBranchId AND b.visible = true"),
    @NamedQuery(name = "XmVersionPickerPO.id.byBranchId",
            query = "SELECT p.id FROM XmVersionPickerPO p WHERE p.targetBranchId = :targetBranchId"),
    @NamedQuery(name = "XmVersionPickerPO.id.byDomainId",
            query = "SELECT p.id FROM XmVersionPickerPO p WHERE p.domainId = :domainId"),
    @NamedQuery(name = "XmVersionPickerPO.id.byDomainAndConfigId",
            query = "SELECT p.id FROM XmVersionPickerPO p, XmVersionConfigLinePO l WHERE l.id.configId = :configId AND"
                    + " p.id = l.pickerId AND p.domainId = :domainId ORDER BY p.id"),
    @NamedQuery(name = "XmVersionPickerPO.id.byElementId",
            query = "SELECT pe.id.elementId, pe.id.pickerId FROM XmVersionPickedElementPO pe WHERE pe.id.pickerId IN"
                    + " (:pickerId) AND pe.id.elementId IN (:elementId) AND pe.isDeleted IS NULL"),
    @NamedQuery(name = "XmVersionPickerPO.id.byUuid",
            query = "SELECT p.element.uuid, p.id FROM XmVersionPickerPO p WHERE p.element.uuid IN (:id)"),
    @NamedQuery(name = "XmVersionPickerPO.idByElementVersion",
            query = "SELECT pe.id.pickerId FROM XmVersionPickedElementPO pe WHERE pe.id.elementId = :elementId AND"
                    + " pe.branchId = :branchId AND pe.versionId = :versionId AND pe.isDeleted IS NULL") })
@Table(name = "XmVersionPicker")
public class XmVersionPickerPO {
    // There is no generated-value annotation, so the caller must set the id with setId before the
    // entity is persisted.
    @Id
    private long id;
    // Mapped through the elementId column; the id.byUuid query reaches the uuid through this
    // association as p.element.uuid.
    @ManyToOne
    @JoinColumn(name = "elementId")
    private XmElementPO element;
    /** The literal of its {@link VersionPickerKind}. */
    private char pickerKind;
    // Boxed, so a picker may have no domain; the domain queries compare against this column.
    private Long domainId;
    // Joined against XmVersionBranchPO.id in the visibility and branch-name queries.
    private int targetBranchId;
    private long lastWriteDate;
    private String lastWriteBy;
    private short lockv;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // Widens the stored character to a one-character string and looks up the matching kind through
    // VersionPickerKind.get.
    public VersionPickerKind getPickerKind() {
        return VersionPickerKind.get(String.valueOf(pickerKind));
    }

    // Keeps only the first character of the kind's literal, so a round trip through getPickerKind
    // works only while kinds differ in that first character; a null argument throws
    // NullPointerException.
    public void setPickerKind(VersionPickerKind pickerKind) {
        this.pickerKind = pickerKind.getLiteral().charAt(0);
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public int getTargetBranchId() {
        return targetBranchId;
    }

    public void setTargetBranchId(int targetBranchId) {
        this.targetBranchId = targetBranchId;
    }

    public long getLastWriteDate() {
        return lastWriteDate;
    }

    public void setLastWriteDate(long lastWriteDate) {
        this.lastWriteDate = lastWriteDate;
    }

    public String getLastWriteBy() {
        return lastWriteBy;
    }

    public void setLastWriteBy(String lastWriteBy) {
        this.lastWriteBy = lastWriteBy;
    }

    public short getLockv() {
        return lockv;
    }

    public void setLockv(short lockv) {
        this.lockv = lockv;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public XmElementPO getElement() {
        return element;
    }

    public void setElement(XmElementPO element) {
        this.element = element;
    }
}
