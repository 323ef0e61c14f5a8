/*
 * Maps XmVersionConfigLine rows, each keyed by an IdVersionConfigLine of config id and local id
 * and naming one picker by its id. The delete queries remove lines for a whole config, for some
 * pickers of one config, or for given pickers across all configs.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdVersionConfigLine;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A line of a version configuration: one picker the configuration holds, and whether the
 * configuration writes through it.
 */
@Entity
@Table(name = "XmVersionConfigLine")
@NamedQueries({
    // byVersionConfigId orders by config id and then local id, so the lines of each requested
    // config arrive together and in local-id order. modelConfigIdByBranchId uses the same picker
    // join as configIdByBranchId, narrowed to configs whose configKind is 'M'.
    @NamedQuery(name = "XmVersionConfigLinePO.byVersionConfigId",
            query = "FROM XmVersionConfigLinePO l WHERE l.id.configId IN (:configId) ORDER BY l.id.configId, l.id.localId"),
    @NamedQuery(name = "XmVersionConfigLinePO.configIdByBranchId",
            query = "SELECT DISTINCT l.id.configId FROM XmVersionConfigLinePO l, XmVersionPickerPO p WHERE p.id ="
                    + " l.pickerId AND p.targetBranchId = :targetBranchId"),
    @NamedQuery(name = "XmVersionConfigLinePO.modelConfigIdByBranchId",
            query = "SELECT DISTINCT l.id.configId FROM XmVersionConfigLinePO l, XmVersionPickerPO p, XmVersionConfigPO c"
                    + " WHERE p.id = l.pickerId AND p.targetBranchId = :targetBranchId AND c.id = l.id.configId AND"
                    + " c.configKind = 'M'"),
    @NamedQuery(name = "XmVersionConfigLinePO.deleteByConfigId",
            query = "DELETE FROM XmVersionConfigLinePO l WHERE l.id.configId = :configId"),
    @NamedQuery(name = "XmVersionConfigLinePO.deleteByConfigIdAndPickerIds",
            query = "DELETE FROM XmVersionConfigLinePO l WHERE l.id.configId = :configId AND l.pickerId IN (:pickerId)"),
    @NamedQuery(name = "XmVersionConfigLinePO.deleteByPickerIds",
            query = "DELETE FROM XmVersionConfigLinePO l WHERE l.pickerId IN (:pickerId)") })
public class XmVersionConfigLinePO {
    @EmbeddedId
    private IdVersionConfigLine id;
    // A bare long rather than an association, so the queries join XmVersionPickerPO on it by
    // value.
    private long pickerId;
    private boolean writable;

    // No-argument constructor that JPA needs to instantiate rows; since there are no setters,
    // other code fixes the fields through the three-argument constructor.
    public XmVersionConfigLinePO() {
    }

    public XmVersionConfigLinePO(IdVersionConfigLine id, long pickerId, boolean writable) {
        this.id = id;
        this.pickerId = pickerId;
        this.writable = writable;
    }

    public IdVersionConfigLine getId() {
        return id;
    }

    public long getPickerId() {
        return pickerId;
    }

    public boolean isWritable() {
        return writable;
    }
}
