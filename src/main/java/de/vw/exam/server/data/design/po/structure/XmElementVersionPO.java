package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A version of an element on a branch.
 */
@Entity
@Table(name = "XmElmtVersion")
public class XmElementVersionPO implements IElementVersionPO {
    /** Feature id of the element kind, as the change recording names it. */
    public static final int FEATURE_ELEMENT_KIND = 2;
    /** Feature id of the name. */
    public static final int FEATURE_NAME = 4;
    /** Feature id of the parent id. */
    public static final int FEATURE_PARENT_ID = 13;

    @EmbeddedId
    private IdObjBranchVersion id;
    @MapsId("elementId")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "elementId")
    private XmElementPO element;
    private short elementKind;
    private String name;
    private Long parentId;
    private long lastWriteDate;
    private String lastWriteBy;
    private short lockv;
    private String publishComment;
    /** The DocSO of the description, as XML text. */
    @Column(columnDefinition = "text")
    private String descr;
    private boolean generic;
    private Long iconStereotypeId;
    /** Whether changes are recorded: for each changed feature, the value it had first. */
    @Transient
    private boolean recording;
    @Transient
    private final Map<Integer, Object> oldValues = new HashMap<>();

    public XmElementVersionPO() {
    }

    public XmElementVersionPO(IdObjBranchVersion id) {
        this.id = id;
    }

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
        return this;
    }

    @Override
    public XmElementPO getElement() {
        return element;
    }

    public void setElement(XmElementPO element) {
        this.element = element;
    }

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
        return ElementKind.get(elementKind);
    }

    @Override
    public void setElementKind(ElementKind kind) {
        record(FEATURE_ELEMENT_KIND, getElementKind());
        this.elementKind = (short) kind.getValue();
    }

    public void setElementKindImpl(short elementKind) {
        this.elementKind = elementKind;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        record(FEATURE_NAME, this.name);
        this.name = name;
    }

    @Override
    public Long getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(Long parentId) {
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
        this.descr = descr;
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

    public boolean isRecording() {
        return recording;
    }

    /** Switches the recording of changes on or off; recorded changes stay. */
    public void setEnableRecordChanges(boolean recording) {
        this.recording = recording;
    }

    private void record(int featureId, Object oldValue) {
        if (recording && !oldValues.containsKey(featureId)) {
            oldValues.put(featureId, oldValue);
        }
    }

    /** @return whether the feature was changed while changes were recorded */
    public boolean isChangedFeature(int featureId) {
        return oldValues.containsKey(featureId);
    }

    /** @return the value the feature had before its first recorded change */
    public Object getOldValue(int featureId) {
        return oldValues.get(featureId);
    }

    /** @return the value of the feature */
    public Object getValue(int featureId) {
        switch (featureId) {
        case FEATURE_ELEMENT_KIND:
            return getElementKind();
        case FEATURE_NAME:
            return name;
        case FEATURE_PARENT_ID:
            return parentId;
        default:
            throw new IllegalArgumentException("Unknown feature " + featureId);
        }
    }
}
