package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A version configuration.
 */
@Entity
@Table(name = "XmVersionConfig")
public class XmVersionConfigPO {
    @Id
    private long id;

    public long getId() {
        return id;
    }
}
