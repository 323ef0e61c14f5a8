/*
 * Maps the state of one sub-generator for one configuration or picker, keyed by the embedded
 * IdSubGenerator that holds both ids. It keeps a rebuild-all state as one character, a schedule
 * time and parameters as XML text. The named queries load states by configuration or picker, by
 * sub-generators in or outside a given set, or by rebuild-all state. Other queries count them per
 * state, per sub-generator, or only for ids that are version configurations.
 */
package de.vw.exam.server.data.design.po.generatordata;

import de.vw.exam.server.data.design.po.types.IdSubGenerator;
import de.vw.exam.shared.ws1.basetypes.RebuildAllState;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The rebuild state of a sub-generator for a configuration or picker; rebuildAll holds the literal
 * of its {@link RebuildAllState}, schedule when it is due.
 */
@Entity
@Table(name = "XmGenSubState")
@NamedQueries({
    // getNumOfReferencedByVersionConfigPerRebuildAllStateAndSubGenerator counts only rows whose
    // configOrPickerId is the id of some XmVersionConfigPO, so it leaves out states kept for other
    // ids. The NOT IN query returns the states of every sub-generator missing from the given set.
    @NamedQuery(name = "XmSubGeneratorStatePO.getByConfigId",
            query = "FROM XmSubGeneratorStatePO s WHERE s.id.configOrPickerId = :configOrPickerId"),
    @NamedQuery(name = "XmSubGeneratorStatePO.getBySubGeneratorId",
            query = "FROM XmSubGeneratorStatePO s WHERE s.id.subGeneratorId IN (:subGeneratorId)"),
    @NamedQuery(name = "XmSubGeneratorStatePO.getByNotMentionedSubGeneratorId",
            query = "FROM XmSubGeneratorStatePO s WHERE s.id.subGeneratorId NOT IN (:subGeneratorId)"),
    @NamedQuery(name = "XmSubGeneratorStatePO.getByRebuildAllState",
            query = "FROM XmSubGeneratorStatePO s WHERE s.rebuildAll IN (:rebuildAll)"),
    @NamedQuery(name = "XmSubGeneratorStatePO.getNumPerRebuildAllState",
            query = "SELECT s.rebuildAll, COUNT(s) FROM XmSubGeneratorStatePO s WHERE s.rebuildAll IN (:rebuildAll)"
                    + " GROUP BY s.rebuildAll"),
    @NamedQuery(name = "XmSubGeneratorStatePO.getNumPerRebuildAllStateAndSubGenerator",
            query = "SELECT s.id.subGeneratorId, s.rebuildAll, COUNT(s) FROM XmSubGeneratorStatePO s"
                    + " WHERE s.rebuildAll IN (:rebuildAll) GROUP BY s.id.subGeneratorId, s.rebuildAll"),
    @NamedQuery(name = "XmSubGeneratorStatePO.getNumOfReferencedByVersionConfigPerRebuildAllStateAndSubGenerator",
            query = "SELECT s.id.subGeneratorId, s.rebuildAll, COUNT(s) FROM XmSubGeneratorStatePO s"
                    + " WHERE s.rebuildAll IN (:rebuildAll)"
                    + " AND s.id.configOrPickerId IN (SELECT c.id FROM XmVersionConfigPO c)"
                    + " GROUP BY s.id.subGeneratorId, s.rebuildAll") })
public class XmSubGeneratorStatePO {
    @EmbeddedId
    private IdSubGenerator id;
    // Holds the first character of the RebuildAllState literal; setRebuildAllStatus writes it and
    // the rebuildAll queries compare against it.
    private char rebuildAll;
    private long schedule;
    /** The SubGeneratorStateSO, as XML text. */
    @Column(columnDefinition = "text")
    private String parameters;

    public IdSubGenerator getId() {
        return id;
    }

    public void setId(IdSubGenerator id) {
        this.id = id;
    }

    public RebuildAllState getRebuildAllStatus() {
        return RebuildAllState.get(String.valueOf(rebuildAll));
    }

    public void setRebuildAllStatus(RebuildAllState state) {
        // A null state throws NullPointerException. States must differ in the first character of
        // their literals to read back unchanged.
        this.rebuildAll = state.getLiteral().charAt(0);
    }

    public long getSchedule() {
        return schedule;
    }

    public void setSchedule(long schedule) {
        this.schedule = schedule;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
