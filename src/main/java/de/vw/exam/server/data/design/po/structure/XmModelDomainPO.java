/*
 * Maps one XmModelDomain row whose only column is its long primary key, so an instance is no more
 * than that id.
 */
package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A model domain: the row that marks a package element (same id) as the root of a domain.
 */
@Entity
@Table(name = "XmModelDomain")
public class XmModelDomainPO {
    @Id
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
