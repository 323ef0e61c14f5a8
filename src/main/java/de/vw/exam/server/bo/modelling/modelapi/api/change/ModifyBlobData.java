/*
 * Mutable holder for one attachment's blob change, which SaveContext files under the attachment
 * id. Only the attachment id is final. The original blob and the new content can be replaced after
 * construction, so a later step can set the original blob to null to keep it, or change the text
 * that is saved.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.change;

import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;

import java.io.Serializable;

/**
 * A new content for the blob of an attachment: the attachment, the text it gets and the blob it
 * had, which the save deletes when nothing needs it any more (null when it is kept).
 */
public class ModifyBlobData implements Serializable {
    private static final long serialVersionUID = 1L;

    private XmSharedReadonlyBlobPO originalBlob;
    /**
     * Final because SaveContext.addAffectedBlob uses this id as the map key; changing it
     * afterwards would leave the entry under a stale key.
     */
    private final Long attachmentId;
    private String newContent;

    public ModifyBlobData(XmSharedReadonlyBlobPO originalBlob, Long attachmentId, String newContent) {
        this.originalBlob = originalBlob;
        this.attachmentId = attachmentId;
        this.newContent = newContent;
    }

    public XmSharedReadonlyBlobPO getOriginalBlob() {
        return originalBlob;
    }

    public void setOriginalBlob(XmSharedReadonlyBlobPO originalBlob) {
        this.originalBlob = originalBlob;
    }

    /** @return the id of the attachment, in PO form */
    public Long getAttachmentId() {
        return attachmentId;
    }

    public String getNewContent() {
        return newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }
}
