package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

/**
 * A version of an element on a branch.
 */
@Entity
@Table(name = "XmElmtVersion")
public class XmElementVersionPO {
    @EmbeddedId
    private IdObjBranchVersion id;
    @MapsId("elementId")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "elementId")
    private XmElementPO element;
    private short elementKind;
    private String name;
    private Long parentId;
    private long lastWriteDate;
    private String lastWriteBy;
    private short lockv;
}
