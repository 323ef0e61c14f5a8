package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A relation from an element version to an element.
 */
@Entity
@Table(name = "XmRelation")
public class XmElementRelationPO {
    @EmbeddedId
    private IdRelation id;

    public XmElementRelationPO() {
    }

    public XmElementRelationPO(IdRelation id) {
        this.id = id;
    }

    public IdRelation getId() {
        return id;
    }
}
