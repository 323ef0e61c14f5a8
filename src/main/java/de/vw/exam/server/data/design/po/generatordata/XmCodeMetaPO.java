package de.vw.exam.server.data.design.po.generatordata;

import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Generated code of a sub-generator action for an element version, or for a configuration or picker.
 */
@Entity
@Table(name = "XmGenCodeMeta")
public class XmCodeMetaPO {
    @Id
    private long id;
    private long elementId;
    private Integer branchId;
    private Integer versionId;
    private Long configOrPickerId;
    @ManyToOne
    @JoinColumn(name = "fileContentId")
    private XmSharedReadonlyBlobPO fileContent;
}
