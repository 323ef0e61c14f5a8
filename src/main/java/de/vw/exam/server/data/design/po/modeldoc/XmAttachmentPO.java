package de.vw.exam.server.data.design.po.modeldoc;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Detail of an attachment version: its content is a shared blob.
 */
@Entity
@Table(name = "XmElmtAttachment")
public class XmAttachmentPO extends XmElementDetailPO {
    @ManyToOne
    @JoinColumn(name = "contentId")
    private XmSharedReadonlyBlobPO content;

    public XmSharedReadonlyBlobPO getContent() {
        return content;
    }

    public void setContent(XmSharedReadonlyBlobPO content) {
        this.content = content;
    }
}
