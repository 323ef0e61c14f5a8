/*
 * Immutable pair handed back by the blob lookup; callers read isNewBlob to decide whether the blob
 * must still be stored.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;

/**
 * Result of finding or creating a shared read-only blob for some content: the blob and whether it
 * was newly created (and still has to be persisted) or already existed with the same content.
 */
public class GetBlobResult {
    private final XmSharedReadonlyBlobPO sharedReadOnlyBlob;
    private final boolean newBlob;

    /**
     * Neither value is checked; a null blob is kept as given.
     */
    public GetBlobResult(XmSharedReadonlyBlobPO sharedReadOnlyBlob, boolean newBlob) {
        this.sharedReadOnlyBlob = sharedReadOnlyBlob;
        this.newBlob = newBlob;
    }

    public XmSharedReadonlyBlobPO getSharedReadOnlyBlob() {
        return sharedReadOnlyBlob;
    }

    public boolean isNewBlob() {
        return newBlob;
    }
}
