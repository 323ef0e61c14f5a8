/*
 * Holds shared content bytes in memory and exposes them as a JDBC Blob, as UTF-8 text, by size and
 * by two SHA-1 strings. The byChecksum query looks rows up by a set of raw checksums. Code metas
 * and attachments point at a row, and the two sets here are the non-owning (mappedBy) sides of
 * those links.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;

import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PersistenceException;
import javax.persistence.Table;

import org.hibernate.engine.jdbc.BlobProxy;

/**
 * Content that code metas and attachments share; it is written once and not changed, and found by
 * its checksum (contentRawSha1).
 */
@Entity
@Table(name = "XmSharedReadonlyBlob")
@NamedQuery(name = "XmSharedReadonlyBlobPO.byChecksum",
        query = "FROM XmSharedReadonlyBlobPO b WHERE b.contentRawSha1 IN (:checkSum)")
public class XmSharedReadonlyBlobPO {
    @Id
    private int id;
    private byte[] content;
    private long contentSize;
    private String contentRawSha1;
    private String contentSha1;
    @OneToMany(mappedBy = "fileContent")
    private Set<XmCodeMetaPO> referringCode = new HashSet<>();
    @OneToMany(mappedBy = "content")
    private Set<XmAttachmentPO> referringAttachments = new HashSet<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Wraps the stored bytes in a new Hibernate proxy Blob on each call, so the byte array field
     * itself is never handed out.
     */
    public Blob getContent() {
        return BlobProxy.generateProxy(content);
    }

    public void setContent(Blob blob) {
        try {
            // JDBC Blob positions start at 1, so this reads the whole blob; the length is narrowed
            // to int because a byte array is int-indexed. contentSize is not updated here and must
            // be set separately.
            this.content = blob.getBytes(1, (int) blob.length());
        } catch (SQLException e) {
            // Rewraps the checked SQLException as an unchecked JPA exception, so the setter needs
            // no throws clause.
            throw new PersistenceException("Cannot read the blob's content", e);
        }
    }

    /** @return the content as UTF-8 text */
    public String getContentAsString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public String getContentRawSha1() {
        return contentRawSha1;
    }

    public void setContentRawSha1(String contentRawSha1) {
        this.contentRawSha1 = contentRawSha1;
    }

    public String getContentSha1() {
        return contentSha1;
    }

    public void setContentSha1(String contentSha1) {
        this.contentSha1 = contentSha1;
    }

    public Set<XmCodeMetaPO> getReferringCode() {
        return referringCode;
    }

    public Set<XmAttachmentPO> getReferringAttachments() {
        return referringAttachments;
    }

    /**
     * Changes only this in-memory set; with mappedBy, the attachment's content field owns the
     * link, so the database changes only through that side.
     */
    public void removeFromReferringAttachments(XmAttachmentPO attachment) {
        referringAttachments.remove(attachment);
    }
}
