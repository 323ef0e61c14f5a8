/*
 * Maps one row of XmElmtVersion: the per-version data of an element on a branch, keyed by element,
 * branch and version id, with a read-only link to the shared XmElementPO row. Most named queries
 * join XmVersionPickedElementPO on the same three ids to keep versions that given pickers hold.
 * The setters of kind, name, parent, description and tag assignments hand the old value to record,
 * which keeps each feature's first old value while recording is on. getChangedFeatures,
 * isChangedFeature, getOldValue and getValue read those values back.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * A version of an element on a branch. Its named queries find versions that the given pickers
 * (:pickerId) pick; the element kinds they name are the values of ElementKind: 1 LIBRARY,
 * 28 TEST_LOGIC, 35 SYSTEM_CONFIGURATION, 43 SHORT_NAME, 44 SCRIPT.
 */
@Entity
@NamedQueries({
    // The picker queries match an entry to a row on element, branch and version id, and "isDeleted
    // IS NULL" keeps entries in use. The WithDeleted and includingDeleted queries drop that test,
    // and the notUsed ones take rows no entry names at all. DISTINCT folds the rows that several
    // pickers yield for one version. ambiguousShortname returns picked short names (43) that more
    // than one picked element carries. byMaxVersionId takes each element's highest versionId over
    // all branches, so a tie across branches gives several rows, branch descending.
    @NamedQuery(name = "IdObjBranchVersion.byElementKindAndPicker",
            query = "SELECT NEW de.vw.exam.server.data.design.po.types.IdObjBranchVersion(v.id.elementId, v.id.branchId,"
                    + " v.id.versionId) FROM XmElementVersionPO v, XmVersionPickedElementPO pe WHERE pe.id.pickerId IN"
                    + " (:pickerId) AND pe.isDeleted IS NULL AND v.id.elementId = pe.id.elementId AND v.id.branchId ="
                    + " pe.branchId AND v.id.versionId = pe.versionId AND v.elementKind IN (:elementKind)"),
    @NamedQuery(name = "XmElementVersionPO.allByElementKind",
            query = "SELECT v.id FROM XmElementVersionPO v WHERE v.elementKind IN (:elementKind)"),
    @NamedQuery(name = "XmElementVersionPO.byElementId",
            query = "FROM XmElementVersionPO v WHERE v.id.elementId = :elementId ORDER BY v.id.branchId, v.id.versionId"),
    @NamedQuery(name = "XmElementVersionPO.byMaxVersionId",
            query = "FROM XmElementVersionPO v WHERE v.id.elementId IN (:elementId) AND v.id.versionId = (SELECT"
                    + " MAX(v2.id.versionId) FROM XmElementVersionPO v2 WHERE v2.id.elementId = v.id.elementId) ORDER BY"
                    + " v.id.elementId, v.id.branchId DESC"),
    @NamedQuery(name = "XmElementVersionPO.byParentAndElementKind",
            query = "FROM XmElementVersionPO v WHERE v.parentId = :parentId AND v.elementKind IN (:elementKind)"),
    @NamedQuery(name = "XmElementVersionPO.setParentId",
            query = "UPDATE XmElementVersionPO v SET v.parentId = :parentId WHERE v.id.elementId IN (:elementId)"),
    @NamedQuery(name = "XmElementVersionPO.id.notUsed.byBranchId",
            query = "SELECT v.id FROM XmElementVersionPO v WHERE v.id.branchId = :branchId AND v.element.domainId ="
                    + " :domainId AND NOT EXISTS (SELECT pe FROM XmVersionPickedElementPO pe WHERE pe.id.elementId ="
                    + " v.id.elementId AND pe.branchId = v.id.branchId AND pe.versionId = v.id.versionId)"),
    @NamedQuery(name = "XmElementVersionPO.id.notUsed.byDomainId",
            query = "SELECT v.id FROM XmElementVersionPO v WHERE v.element.domainId = :domainId AND NOT EXISTS (SELECT pe"
                    + " FROM XmVersionPickedElementPO pe WHERE pe.id.elementId = v.id.elementId AND pe.branchId = v.id.branchId"
                    + " AND pe.versionId = v.id.versionId)"),
    @NamedQuery(name = "XmElementVersionPO.byElementKind",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.elementKind IN"
                    + " (:elementKind)"),
    @NamedQuery(name = "XmElementVersionPO.byNameAndElementKind",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.name = :name AND"
                    + " v.elementKind IN (:elementKind)"),
    @NamedQuery(name = "XmElementVersionPO.nameByElementKind",
            query = "SELECT DISTINCT v.name FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.elementKind ="
                    + " :elementKind"),
    @NamedQuery(name = "XmElementVersionPO.ambiguousShortname",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.elementKind = 43"
                    + " AND v.name IN (SELECT v2.name FROM XmElementVersionPO v2, XmVersionPickedElementPO p2"
                    + " WHERE p2.id.pickerId IN (:pickerId) AND p2.isDeleted IS NULL AND p2.id.elementId ="
                    + " v2.id.elementId AND p2.branchId = v2.id.branchId AND p2.versionId = v2.id.versionId"
                    + " AND v2.elementKind = 43 GROUP BY v2.name HAVING COUNT(DISTINCT v2.id.elementId) > 1)"),
    @NamedQuery(name = "XmElementVersionPO.elementsInDomain",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.id.elementId IN"
                    + " (:elementId) AND v.element.domainId IN (:domainId)"),
    @NamedQuery(name = "XmElementVersionPO.groupbyDomain",
            query = "SELECT v.element.domainId, COUNT(DISTINCT v.id.elementId) FROM XmElementVersionPO v,"
                    + " XmVersionPickedElementPO p WHERE p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL"
                    + " AND p.id.elementId = v.id.elementId AND p.branchId = v.id.branchId AND p.versionId ="
                    + " v.id.versionId AND v.id.elementId IN (:elementId) GROUP BY v.element.domainId"),
    @NamedQuery(name = "XmElementVersionPO.getChildPOsByName",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.parentId IN"
                    + " (:elementId) AND v.name = :name"),
    @NamedQuery(name = "XmElementVersionPO.getChildPOsSorted",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v,"
                    + " XmVersionPickedElementPO p WHERE p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL"
                    + " AND p.id.elementId = v.id.elementId AND p.branchId = v.id.branchId AND p.versionId ="
                    + " v.id.versionId AND v.parentId = :elementId"),
    @NamedQuery(name = "XmElementVersionPO.getChildPOsSortedWithDeleted",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v,"
                    + " XmVersionPickedElementPO p WHERE p.id.pickerId IN (:pickerId) AND p.id.elementId ="
                    + " v.id.elementId AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND"
                    + " v.parentId = :elementId"),
    @NamedQuery(name = "XmElementVersionPO.getContainedDomainNames",
            query = "SELECT DISTINCT v.name FROM XmElementVersionPO v WHERE v.parentId = :parentId AND"
                    + " v.id.elementId <> :elementId AND v.elementKind IN (1, 28)"),
    @NamedQuery(name = "XmElementVersionPO.getSysConfigUuidWhereNotGeneric",
            query = "SELECT DISTINCT v.element.uuid FROM XmElementVersionPO v, XmVersionPickedElementPO p"
                    + " WHERE p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " v.id.elementId AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND"
                    + " v.elementKind = 35 AND v.generic = false"),
    @NamedQuery(name = "XmElementVersionPO.outsideModelDomain",
            query = "SELECT DISTINCT v.id.elementId FROM XmElementVersionPO v, XmVersionPickedElementPO p"
                    + " WHERE p.id.pickerId = :pickerId AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " v.id.elementId AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND"
                    + " v.element.domainId IS NULL AND v.elementKind NOT IN (1, 28)"),
    @NamedQuery(name = "IdObjBranchVersion.byElementId",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = v.id.elementId"
                    + " AND p.branchId = v.id.branchId AND p.versionId = v.id.versionId AND v.id.elementId IN"
                    + " (:elementId)"),
    @NamedQuery(name = "IdObjBranchVersion.byElementId.includingDeleted",
            query = "SELECT DISTINCT v.id FROM XmElementVersionPO v, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.id.elementId = v.id.elementId AND p.branchId ="
                    + " v.id.branchId AND p.versionId = v.id.versionId AND v.id.elementId IN (:elementId)"),
    @NamedQuery(name = "IdObjBranchVersion.operationContainingArgumentList",
            query = "SELECT DISTINCT o.id FROM XmOperationPO o, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = o.id.elementId"
                    + " AND p.branchId = o.id.branchId AND p.versionId = o.id.versionId AND"
                    + " LENGTH(o.serialized) > :minLength"),
    @NamedQuery(name = "IdObjBranchVersion.operationDeclContainingArgumentList",
            query = "SELECT DISTINCT o.id FROM XmOperationDeclarationPO o, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = o.id.elementId"
                    + " AND p.branchId = o.id.branchId AND p.versionId = o.id.versionId AND"
                    + " LENGTH(o.serialized) > :minLength"),
    @NamedQuery(name = "IdObjBranchVersion.TestCase.byTestCaseId",
            query = "SELECT DISTINCT t.id FROM XmTestCasePO t, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = t.id.elementId"
                    + " AND p.branchId = t.id.branchId AND p.versionId = t.id.versionId AND t.testCaseId IN"
                    + " (:id)"),
    @NamedQuery(name = "IdObjBranchVersion.AdminCases.byTestCaseId",
            query = "SELECT DISTINCT t.id FROM XmAdminCasePO t, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = t.id.elementId"
                    + " AND p.branchId = t.id.branchId AND p.versionId = t.id.versionId AND t.testCaseId IN"
                    + " (:id)"),
    @NamedQuery(name = "IdObjBranchVersion.LegacyTC.byTestCaseId",
            query = "SELECT DISTINCT t.id FROM XmLegacyTestCasePO t, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = t.id.elementId"
                    + " AND p.branchId = t.id.branchId AND p.versionId = t.id.versionId AND t.testCaseId IN"
                    + " (:id)"),
    @NamedQuery(name = "XmTestCasePO.findBySyncId",
            query = "SELECT DISTINCT t.syncId, t.id FROM XmTestCasePO t, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = t.id.elementId"
                    + " AND p.branchId = t.id.branchId AND p.versionId = t.id.versionId AND t.syncId IN (:id)"),
    @NamedQuery(name = "XmLegacyTestCasePO.findBySyncId",
            query = "SELECT DISTINCT t.syncId, t.id FROM XmLegacyTestCasePO t, XmVersionPickedElementPO p"
                    + " WHERE p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId ="
                    + " t.id.elementId AND p.branchId = t.id.branchId AND p.versionId = t.id.versionId AND"
                    + " t.syncId IN (:id)"),
    @NamedQuery(name = "XmPackagePO_findBySyncId",
            query = "SELECT DISTINCT t.syncId, t.id FROM XmPackagePO t, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = t.id.elementId"
                    + " AND p.branchId = t.id.branchId AND p.versionId = t.id.versionId AND t.syncId IN (:id)"),
    @NamedQuery(name = "XmAttachmentPO.getAllScriptGroups",
            query = "SELECT DISTINCT a.scriptGroup FROM XmAttachmentPO a, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = a.id.elementId"
                    + " AND p.branchId = a.id.branchId AND p.versionId = a.id.versionId"),
    @NamedQuery(name = "XmAttachmentPO.getAllScripts",
            query = "SELECT DISTINCT a.id FROM XmAttachmentPO a, XmVersionPickedElementPO p WHERE p.id.pickerId IN"
                    + " (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = a.id.elementId AND p.branchId ="
                    + " a.id.branchId AND p.versionId = a.id.versionId AND a.elementVersion.elementKind = 44"),
    @NamedQuery(name = "XmInterfacePO.getAllInterfaceGroups",
            query = "SELECT DISTINCT i.interfaceGroup FROM XmInterfacePO i, XmVersionPickedElementPO p WHERE"
                    + " p.id.pickerId IN (:pickerId) AND p.isDeleted IS NULL AND p.id.elementId = i.id.elementId"
                    + " AND p.branchId = i.id.branchId AND p.versionId = i.id.versionId"),
    @NamedQuery(name = "ParentHierarchyElement",
            query = "SELECT NEW"
                    + " de.vw.exam.server.bo.modelling.modelapi.impl.ParentHierarchyElement(v.id.elementId,"
                    + " v.id.branchId, v.id.versionId, v.name, v.parentId, v.elementKind) FROM"
                    + " XmElementVersionPO v WHERE v.id IN (:idObjBranchVersionId)") })
@Table(name = "XmElmtVersion")
public class XmElementVersionPO implements IElementVersionPO {
    /** Feature id of the element kind, as the change recording names it. */
    public static final int FEATURE_ELEMENT_KIND = 2;
    /** Feature id of the name. */
    public static final int FEATURE_NAME = 4;
    /** Feature id of the parent id. */
    public static final int FEATURE_PARENT_ID = 13;
    /** Feature id of the tag assignments. */
    public static final int FEATURE_TAG_ASSIGNMENTS = 16;
    /** Feature id of the description. */
    public static final int FEATURE_DESCR = 17;

    // Element, branch and version id. Its elementId column also feeds the element link, which is
    // neither inserted nor updated through the link, so this key decides the stored element.
    @EmbeddedId
    private IdObjBranchVersion id;
    // the id names the element: a version saved again refers to its element, which is not saved;
    // the element is loaded with the version, which goes out of its transaction
    @ManyToOne
    @JoinColumn(name = "elementId", insertable = false, updatable = false)
    private XmElementPO element;
    // The short value of an ElementKind. getElementKind and setElementKind convert it, while
    // setElementKindImpl writes the raw value.
    private short elementKind;
    // Recorded under FEATURE_NAME when set through setName; byNameAndElementKind and
    // getChildPOsByName match it exactly.
    private String name;
    // The parent's element id, not a version key; the child queries compare it with element ids.
    private Long parentId;
    // Written only through setLastWriteDate; no callback here fills it in.
    private long lastWriteDate;
    private String lastWriteBy;
    /** Raised whenever the row is written; a save refuses a copy whose lockv differs from the row's. */
    @Version
    private short lockv;
    // Not a recorded feature. Neither are lastWriteDate, lastWriteBy and metaData, so changing
    // them leaves getChangedFeatures as it was.
    private String publishComment;
    /** The DocSO of the description, as XML text. */
    @Column(columnDefinition = "text")
    private String descr;
    /** The TagAssignmentsSO of the stereotypes assigned to the version, as XML text. */
    @Column(columnDefinition = "text")
    private String tagAssignments;
    /** The TUMetaDataSO of the version, as XML text. */
    @Column(columnDefinition = "text")
    private String metaData;
    // getSysConfigUuidWhereNotGeneric keeps system configurations (35) whose flag is false. Not
    // recorded.
    private boolean generic;
    // Not recorded as a feature; setting it never shows in getChangedFeatures.
    private Long iconStereotypeId;
    /** Whether changes are recorded: for each changed feature, the value it had first. */
    @Transient
    private boolean recording;
    // Maps a feature id to its value before its first recorded change, so its key set is the set
    // of changed features. It is never cleared, so switching recording off and on keeps earlier
    // entries and their first values.
    @Transient
    private final Map<Integer, Object> oldValues = new HashMap<>();

    // No-argument constructor for JPA; id and element stay null until set.
    public XmElementVersionPO() {
    }

    // Sets only the key. element stays null, so getUuid and getDomainId throw NullPointerException
    // until setElement is called.
    public XmElementVersionPO(IdObjBranchVersion id) {
        this.id = id;
    }

    @Override
    public IdObjBranchVersion getId() {
        return id;
    }

    // Replacing the key leaves element as it was; setElement must follow for the link to match the
    // new elementId.
    @Override
    public void setId(IdObjBranchVersion id) {
        this.id = id;
    }

    // Returns itself, so a caller holding an IElementVersionPO reaches the version row the same
    // way for a version as for a detail.
    @Override
    public XmElementVersionPO getElementVersion() {
        return this;
    }

    // Null after either constructor until setElement is called; loaded rows get it from the join
    // on elementId.
    @Override
    public XmElementPO getElement() {
        return element;
    }

    // Should name the element of id.elementId, because the stored element column is written from
    // the key, not from this link.
    public void setElement(XmElementPO element) {
        this.element = element;
    }

    /** Gives the element row the kind of the version as the version is stored, whichever path stores it. */
    @PrePersist
    void passElementKindToElement() {
        // Runs as the version is persisted. With no element attached, as after the id-only
        // constructor, the element row's kind is left untouched.
        if (element != null) {
            // getElementKind converts the stored short with ElementKind.get, and the element turns
            // it back into a Short.
            element.setElementKind(getElementKind());
        }
    }

    // Reads through the element link. With no element set, this and getDomainId throw
    // NullPointerException.
    @Override
    public String getUuid() {
        return element.getUuid();
    }

    @Override
    public Long getDomainId() {
        return element.getDomainId();
    }

    @Override
    public ElementKind getElementKind() {
        // Converts on every call; the field keeps the short that setElementKind stored.
        return ElementKind.get(elementKind);
    }

    @Override
    public void setElementKind(ElementKind kind) {
        // Records the old kind as an ElementKind, the same type getValue(FEATURE_ELEMENT_KIND)
        // returns, so old and new values compare like with like.
        record(FEATURE_ELEMENT_KIND, getElementKind());
        // A null kind throws NullPointerException here, after the old value has already been
        // recorded.
        this.elementKind = (short) kind.getValue();
    }

    // Writes the raw value with no conversion and no recording, so a kind set this way never shows
    // in getChangedFeatures.
    public void setElementKindImpl(short elementKind) {
        this.elementKind = elementKind;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // Recorded before the assignment, since the old value must be read first. Setting the same
        // name again still marks FEATURE_NAME changed, because record does not compare values.
        record(FEATURE_NAME, this.name);
        this.name = name;
    }

    @Override
    public Long getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(Long parentId) {
        // A null parent is recorded as a null old value, and isChangedFeature still reports the
        // feature, because it tests the key, not the value.
        record(FEATURE_PARENT_ID, this.parentId);
        this.parentId = parentId;
    }

    public long getLastWriteDate() {
        return lastWriteDate;
    }

    @Override
    public void setLastWriteDate(long lastWriteDate) {
        this.lastWriteDate = lastWriteDate;
    }

    public String getLastWriteBy() {
        return lastWriteBy;
    }

    @Override
    public void setLastWriteBy(String lastWriteBy) {
        this.lastWriteBy = lastWriteBy;
    }

    @Override
    public short getLockv() {
        return lockv;
    }

    @Override
    public void setLockv(short lockv) {
        this.lockv = lockv;
    }

    public String getPublishComment() {
        return publishComment;
    }

    public void setPublishComment(String publishComment) {
        this.publishComment = publishComment;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        // Keeps the previous XML text of the description under FEATURE_DESCR.
        record(FEATURE_DESCR, this.descr);
        this.descr = descr;
    }

    public String getTagAssignments() {
        return tagAssignments;
    }

    public void setTagAssignments(String tagAssignments) {
        // Keeps the previous XML text of the tag assignments under FEATURE_TAG_ASSIGNMENTS.
        record(FEATURE_TAG_ASSIGNMENTS, this.tagAssignments);
        this.tagAssignments = tagAssignments;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public boolean isGeneric() {
        return generic;
    }

    @Override
    public void setGeneric(boolean generic) {
        this.generic = generic;
    }

    @Override
    public Long getIconStereotypeId() {
        return iconStereotypeId;
    }

    @Override
    public void setIconStereotypeId(Long iconStereotypeId) {
        this.iconStereotypeId = iconStereotypeId;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    /** Switches the recording of changes on or off; recorded changes stay. */
    @Override
    public void setEnableRecordChanges(boolean recording) {
        // Only flips the flag; oldValues keeps what it holds. A detail's snapshot is taken in
        // XmElementDetailPO, not here.
        this.recording = recording;
    }

    // Keeps only the first old value per feature during recording. If a name goes A to B to C,
    // getOldValue gives A and getValue gives C. Does nothing while recording is off.
    private void record(int featureId, Object oldValue) {
        // Tests with containsKey rather than get, because a recorded old value may itself be null.
        if (recording && !oldValues.containsKey(featureId)) {
            oldValues.put(featureId, oldValue);
        }
    }

    /** @return the ids of the features changed while changes were recorded */
    public Collection<Integer> getChangedFeatures() {
        // An unmodifiable view of the live key set, so changes recorded later also show in a view
        // already handed out.
        return Collections.unmodifiableSet(oldValues.keySet());
    }

    /** @return whether the feature was changed while changes were recorded */
    public boolean isChangedFeature(int featureId) {
        // Stays true even if the value was set back to its old one; compare getOldValue with
        // getValue to tell.
        return oldValues.containsKey(featureId);
    }

    /** @return the value the feature had before its first recorded change */
    public Object getOldValue(int featureId) {
        // Returns null both for a feature whose old value was null and for a feature never
        // changed; isChangedFeature tells them apart.
        return oldValues.get(featureId);
    }

    /** @return the value of the feature */
    public Object getValue(int featureId) {
        // Covers only the five features this row records. Any other id, such as a detail's ids
        // from ChangedFeature or those from 30 on, throws IllegalArgumentException.
        switch (featureId) {
        case FEATURE_ELEMENT_KIND:
            // Returns the ElementKind, matching the type that setElementKind records as the old
            // value.
            return getElementKind();
        case FEATURE_NAME:
            return name;
        case FEATURE_PARENT_ID:
            return parentId;
        case FEATURE_TAG_ASSIGNMENTS:
            return tagAssignments;
        case FEATURE_DESCR:
            return descr;
        default:
            throw new IllegalArgumentException("Unknown feature " + featureId);
        }
    }
}
