/*
 * An immutable, serializable value describing one version picker: its id, target branch, model
 * domain, kind and whether it may be written through.
 */
package de.vw.exam.server.shared.common.callercontext;

import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import java.io.Serializable;

/**
 * A version picker through which the caller sees the elements of one model domain.
 */
public class VersionPicker implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id is the picker's key in the caller's picker map, so two pickers with the same id
     * replace each other there.
     */
    private final long id;
    private final int targetBranchId;
    /**
     * Can be null, and such a picker is never returned by CallerContext.getVersionPickerForDomain.
     */
    private final Long domainId;
    private final VersionPickerKind pickerKind;
    private final boolean writable;

    public VersionPicker(long id, int targetBranchId, Long domainId, VersionPickerKind pickerKind, boolean writable) {
        this.id = id;
        this.targetBranchId = targetBranchId;
        this.domainId = domainId;
        this.pickerKind = pickerKind;
        this.writable = writable;
    }

    public long getId() {
        return id;
    }

    public int getTargetBranchId() {
        return targetBranchId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public VersionPickerKind getPickerKind() {
        return pickerKind;
    }

    public boolean isWritable() {
        return writable;
    }
}
