package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A version picker: picks one version of each element it holds.
 */
@Entity
@Table(name = "XmVersionPicker")
public class XmVersionPickerPO {
    @Id
    private long id;
    @ManyToOne
    @JoinColumn(name = "elementId")
    private XmElementPO element;
    /** The literal of its {@link VersionPickerKind}. */
    private char pickerKind;
    private Long domainId;
    private int targetBranchId;
    private long lastWriteDate;
    private String lastWriteBy;
    private short lockv;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public VersionPickerKind getPickerKind() {
        return VersionPickerKind.get(String.valueOf(pickerKind));
    }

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

    public XmElementPO getElement() {
        return element;
    }

    public void setElement(XmElementPO element) {
        this.element = element;
    }
}
