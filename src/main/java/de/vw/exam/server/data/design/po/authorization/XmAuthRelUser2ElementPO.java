package de.vw.exam.server.data.design.po.authorization;

import de.vw.exam.server.data.design.po.types.IdUserElementRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A right that a user, group or circle holds on an element.
 */
@Entity
@Table(name = "XmAuthRelUser2Element")
public class XmAuthRelUser2ElementPO {
    @EmbeddedId
    private IdUserElementRelation id;

    public XmAuthRelUser2ElementPO() {
    }

    public XmAuthRelUser2ElementPO(IdUserElementRelation id) {
        this.id = id;
    }

    public IdUserElementRelation getId() {
        return id;
    }
}
