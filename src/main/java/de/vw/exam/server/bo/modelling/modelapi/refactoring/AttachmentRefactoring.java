/*
 * Replaces references inside an attachment's text content and records the result as a
 * ModifyBlobData in the shared SaveContext. If a pending blob change for the same element already
 * exists, its new content is the starting point and is updated in place, so several replacements
 * chain on one record. Otherwise the content is read from the attachment's current shared blob.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifyBlobData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

/**
 * Performs refactorings on Attachments.
 */
public class AttachmentRefactoring {

    private final IModelElement modelElement;
    private final SaveContext ctx;

    public AttachmentRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * When the text comes out unchanged nothing is recorded, and the attachment stays linked to
     * its old blob.
     */
    public void replaceReferences(IElementVersionPO source, String[] targetIds, String replacement) {

        Long sourceId = IdUtilPO.asPO(source);
        ModifyBlobData data = ctx.getAffectedBlob(sourceId);

        String oldContent;
        XmSharedReadonlyBlobPO oldBlob = null;
        XmAttachmentPO detail = null;

        if (data == null) {
            if(source instanceof XmAttachmentPO){
                detail = (XmAttachmentPO) source;
            }
            else {
                detail = (XmAttachmentPO) modelElement.getElementById(sourceId, ElementKindUtil.ATTACHMENT_KINDS, true).getDetail();
            }
            oldBlob = detail.getContent();
            oldContent = oldBlob.getContentAsString();
        } else {
            oldContent = data.getNewContent();
        }
        String newContent = TextRefactoring.replaceReferences(oldContent, targetIds, replacement);
        if (!oldContent.equals(newContent)) {
            XmSharedReadonlyBlobPO toDelete = null;
            // oldBlob is only set when no change for this element is pending yet. In that case
            // this attachment is detached, and the blob is marked for deletion only if no other
            // attachment and no code still refer to it.
            if (oldBlob != null) {
                oldBlob.removeFromReferringAttachments(detail);
                if (oldBlob.getReferringAttachments().isEmpty()
                        && oldBlob.getReferringCode().isEmpty()) {
                    toDelete = oldBlob;
                }
            }
            if (data == null) {
                data = new ModifyBlobData(toDelete, sourceId, newContent);
                ctx.addAffectedBlob(data);
            } else {
                data.setNewContent(newContent);
                // A later change to the same element has no old blob loaded, so toDelete is null
                // and the original blob recorded earlier is kept.
                if (toDelete != null) {
                    data.setOriginalBlob(toDelete);
                }
            }
        }
    }
}
