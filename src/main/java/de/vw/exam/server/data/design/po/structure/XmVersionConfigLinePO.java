package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A line of a version configuration: one picker the configuration holds.
 */
@Entity
@Table(name = "XmVersionConfigLine")
public class XmVersionConfigLinePO {
    @Id
    private long id;
    private long configId;
    private long pickerId;
    private boolean writable;

    public long getId() {
        return id;
    }

    public long getPickerId() {
        return pickerId;
    }

    public boolean isWritable() {
        return writable;
    }
}
