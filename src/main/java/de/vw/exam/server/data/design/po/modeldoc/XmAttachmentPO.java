/*
 * Maps the attachment detail of an element version. It adds a many-to-one reference to a shared
 * read-only blob joined by contentId, the attachment kind, a flag for whether the content may
 * contain references, and a script group.
 */
package de.vw.exam.server.data.design.po.modeldoc;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.XmAttachmentKind;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Detail of an attachment version: its content is a shared blob.
 */
@Entity
@Table(name = "XmElmtAttachment")
@ChangedFeature(field = "attachmentType", ids = 7)
public class XmAttachmentPO extends XmElementDetailPO {
    @ManyToOne
    @JoinColumn(name = "contentId")
    private XmSharedReadonlyBlobPO content;
    /** The name of its {@link XmAttachmentKind}, or null when it is not set. */
    private String attachmentType;
    private boolean contentMayContainReferences;
    /** The group a script is shown in. */
    private String scriptGroup;

    public XmSharedReadonlyBlobPO getContent() {
        return content;
    }

    public void setContent(XmSharedReadonlyBlobPO content) {
        this.content = content;
    }

    public XmAttachmentKind getAttachmentType() {
        // Enum.valueOf throws IllegalArgumentException for a stored name that no constant has, so
        // renaming an XmAttachmentKind constant breaks reading existing rows.
        return attachmentType == null ? null : XmAttachmentKind.valueOf(attachmentType);
    }

    public void setAttachmentType(XmAttachmentKind attachmentType) {
        // Storing the name rather than the ordinal keeps rows valid when constants are reordered;
        // null stays null in both directions.
        this.attachmentType = attachmentType == null ? null : attachmentType.name();
    }

    public boolean isContentMayContainReferences() {
        return contentMayContainReferences;
    }

    public void setContentMayContainReferences(boolean contentMayContainReferences) {
        this.contentMayContainReferences = contentMayContainReferences;
    }

    public String getScriptGroup() {
        return scriptGroup;
    }

    public void setScriptGroup(String scriptGroup) {
        this.scriptGroup = scriptGroup;
    }
}
