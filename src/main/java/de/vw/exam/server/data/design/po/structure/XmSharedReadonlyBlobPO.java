package de.vw.exam.server.data.design.po.structure;

import java.sql.Blob;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Content that code metas and attachments share; it is written once and not changed.
 */
@Entity
@Table(name = "XmSharedReadonlyBlob")
public class XmSharedReadonlyBlobPO {
    @Id
    private int id;
    @Lob
    private Blob content;
    private long contentSize;
    private String contentRawSha1;
}
