package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;
import java.util.Collections;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.MappedSuperclass;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;

/**
 * The kind-specific detail of an element version; each kind with a detail has a table of its own.
 */
@MappedSuperclass
public abstract class XmElementDetailPO implements IElementVersionPO {
    @EmbeddedId
    private IdObjBranchVersion id;
    @MapsId
    @OneToOne
    @JoinColumns({ @JoinColumn(name = "elementId", referencedColumnName = "elementId"),
            @JoinColumn(name = "branchId", referencedColumnName = "branchId"),
            @JoinColumn(name = "versionId", referencedColumnName = "versionId") })
    private XmElementVersionPO elementVersion;
    private short lockv2;
    /** The serialized object of the version, as XML text. */
    @Column(columnDefinition = "text")
    private String serialized;

    @Override
    public IdObjBranchVersion getId() {
        return id;
    }

    @Override
    public void setId(IdObjBranchVersion id) {
        this.id = id;
    }

    @Override
    public XmElementVersionPO getElementVersion() {
        return elementVersion;
    }

    public void setElementVersion(XmElementVersionPO elementVersion) {
        this.elementVersion = elementVersion;
    }

    public short getLockv2() {
        return lockv2;
    }

    public void setLockv2(short lockv2) {
        this.lockv2 = lockv2;
    }

    public String getSerialized() {
        return serialized;
    }

    public void setSerialized(String serialized) {
        this.serialized = serialized;
    }

    @Override
    public XmElementPO getElement() {
        return elementVersion.getElement();
    }

    @Override
    public String getUuid() {
        return elementVersion.getUuid();
    }

    @Override
    public Long getDomainId() {
        return elementVersion.getDomainId();
    }

    @Override
    public ElementKind getElementKind() {
        return elementVersion.getElementKind();
    }

    @Override
    public void setElementKind(ElementKind kind) {
        elementVersion.setElementKind(kind);
    }

    @Override
    public String getName() {
        return elementVersion.getName();
    }

    @Override
    public void setName(String name) {
        elementVersion.setName(name);
    }

    @Override
    public Long getParentId() {
        return elementVersion.getParentId();
    }

    @Override
    public void setParentId(Long parentId) {
        elementVersion.setParentId(parentId);
    }

    @Override
    public short getLockv() {
        return elementVersion.getLockv();
    }

    @Override
    public void setLockv(short lockv) {
        elementVersion.setLockv(lockv);
    }

    @Override
    public void setLastWriteBy(String lastWriteBy) {
        elementVersion.setLastWriteBy(lastWriteBy);
    }

    @Override
    public void setLastWriteDate(long lastWriteDate) {
        elementVersion.setLastWriteDate(lastWriteDate);
    }

    @Override
    public Long getIconStereotypeId() {
        return elementVersion.getIconStereotypeId();
    }

    @Override
    public void setIconStereotypeId(Long iconStereotypeId) {
        elementVersion.setIconStereotypeId(iconStereotypeId);
    }

    @Override
    public void setGeneric(boolean generic) {
        elementVersion.setGeneric(generic);
    }

    /**
     * @return the ids of the detail's own features changed while changes were recorded; a detail
     *         records none of its own (its version records the common ones)
     */
    public Collection<Integer> getChangedFeatures() {
        return Collections.emptySet();
    }

    @Override
    public boolean isRecording() {
        return elementVersion.isRecording();
    }

    @Override
    public void setEnableRecordChanges(boolean recording) {
        elementVersion.setEnableRecordChanges(recording);
    }
}
