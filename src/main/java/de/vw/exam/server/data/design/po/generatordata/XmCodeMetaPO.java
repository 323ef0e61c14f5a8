/*
 * Maps one generated file of a sub-generator action: its name, its kind, a last-change time and a
 * reference to a shared read-only blob that holds its content. Code for an element version keeps
 * branchId and versionId and leaves configOrPickerId null. Code for a configuration or picker sets
 * configOrPickerId, and the two lookup queries split on exactly that. Removing an entity through
 * the entity manager triggers the @PreRemove callback, which takes it out of the blob's set of
 * referring code.
 */
package de.vw.exam.server.data.design.po.generatordata;

import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.XmCodeMetaKind;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Table;

/**
 * Generated code of a sub-generator action for an element version (configOrPickerId null), or for
 * a configuration or picker; its content is a shared blob.
 */
@Entity
@Table(name = "XmGenCodeMeta")
@NamedQueries({
    // The DELETE queries are bulk JPQL operations, and by JPA rules these do not run @PreRemove,
    // so rows deleted this way stay in the referring code of a blob that is already loaded.
    // byConfigOrPicker ignores branch and version. ids.byLastChangeDate returns only changes
    // strictly after the given time.
    @NamedQuery(name = "XmCodeMetaPO.delBy.ElementIdConfigPickerId",
            query = "DELETE FROM XmCodeMetaPO c WHERE c.elementId IN (:elementId) AND c.configOrPickerId IN"
                    + " (:configOrPickerId)"),
    @NamedQuery(name = "XmCodeMetaPO.delBy.ElementVersion",
            query = "DELETE FROM XmCodeMetaPO c WHERE c.elementId = :elementId AND c.branchId = :branchId AND"
                    + " c.versionId = :versionId"),
    @NamedQuery(name = "XmCodeMetaPO.byElementVersion",
            query = "FROM XmCodeMetaPO c WHERE c.configOrPickerId IS NULL AND c.elementId = :elementId AND c.branchId = :branchId AND c.versionId = :versionId AND c.actionId = :actionId AND c.subGeneratorId = :subGeneratorId"),
    @NamedQuery(name = "XmCodeMetaPO.byConfigOrPicker",
            query = "FROM XmCodeMetaPO c WHERE c.configOrPickerId = :configOrPickerId AND c.elementId = :elementId AND c.actionId = :actionId AND c.subGeneratorId = :subGeneratorId"),
    @NamedQuery(name = "XmCodeMetaPO.ids.byFileNames",
            query = "SELECT c.id FROM XmCodeMetaPO c WHERE c.fileName IN (:fileNames)"),
    @NamedQuery(name = "XmCodeMetaPO.ids.byLastChangeDate",
            query = "SELECT c.id FROM XmCodeMetaPO c WHERE c.lastChangeDate > :lastChangeDate") })
public class XmCodeMetaPO {
    @Id
    private long id;
    private short subGeneratorId;
    private int actionId;
    // Stores the ordinal of XmCodeMetaKind, so the order of that enum's constants must stay fixed
    // for stored rows to keep their meaning.
    private short codeKind;
    private long elementId;
    private Integer branchId;
    private Integer versionId;
    private Long configOrPickerId;
    private String fileName;
    // Many code metas may share one blob, and the blob in turn keeps the code that refers to it.
    @ManyToOne
    @JoinColumn(name = "fileContentId")
    private XmSharedReadonlyBlobPO fileContent;
    private long lastChangeDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public short getSubGeneratorId() {
        return subGeneratorId;
    }

    public void setSubGeneratorId(short subGeneratorId) {
        this.subGeneratorId = subGeneratorId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Integer getVersionId() {
        return versionId;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }

    public Long getConfigOrPickerId() {
        return configOrPickerId;
    }

    public void setConfigOrPickerId(Long configOrPickerId) {
        this.configOrPickerId = configOrPickerId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public XmSharedReadonlyBlobPO getFileContent() {
        return fileContent;
    }

    public void setFileContent(XmSharedReadonlyBlobPO fileContent) {
        this.fileContent = fileContent;
    }

    /** A code meta that is removed leaves the referring code of its blob. */
    @PreRemove
    void removeFromReferringCode() {
        // Without a blob there is nothing to unhook; with one, skipping this step would leave the
        // removed entity in the blob's referring collection.
        if (fileContent != null) {
            fileContent.getReferringCode().remove(this);
        }
    }

    public long getLastChangeDate() {
        return lastChangeDate;
    }

    public void setLastChangeDate(long lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    public XmCodeMetaKind getCodeKind() {
        // A stored number outside the enum's range throws ArrayIndexOutOfBoundsException.
        return XmCodeMetaKind.values()[codeKind];
    }

    public void setCodeKind(XmCodeMetaKind codeKind) {
        // For example, the third constant is stored as 2.
        this.codeKind = (short) codeKind.ordinal();
    }
}
