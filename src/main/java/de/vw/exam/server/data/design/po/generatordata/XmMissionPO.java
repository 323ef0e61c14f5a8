/*
 * Maps one mission row: which sub-generator action is to run, for which owner, with its cause and
 * causing user, a status, a transaction timestamp and the mission's properties as XML text. The
 * named queries change status in bulk, remove missions that no change-log entry refers to any
 * more, and count missions per state. Other queries find missions for the same action and owner
 * whose cause is equal, more general or more special. SAME_ACTION and SAME_OWNER are appended to
 * those finder queries, so their named parameters must be bound on every call.
 */
package de.vw.exam.server.data.design.po.generatordata;

import de.vw.exam.server.data.design.po.devel.POImplBase;
import de.vw.exam.server.data.design.po.types.XmProcessingState;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A mission: an action a sub-generator is to run for an owner, caused by a change.
 * Its owner is an element version, or a configuration or picker; an id of 0 stands for none.
 * status holds the literal of its {@link XmProcessingState}.
 */
@Entity
@Table(name = "XmGenMission")
@NamedQueries({
    // setStatusByIdAndOldStatus changes only missions still in one of the old states, and leaves
    // alone those whose status has already moved on.
    // setStateBySubGenAndActionsAndConfigOrPickerAndOldStatus does the same across a
    // sub-generator's actions and owners. deleteAllOrphans keeps a mission only while an
    // XmRelChange2MissionPO row names it, so running it after the relation rows are deleted sweeps
    // away the missions they left. Among the finders, equalOrMoreSpecial takes any cause and
    // equalOrMoreGeneral only a null or equal cause. moreSpecial takes only a different non-null
    // cause and also returns the timestamp.
    @NamedQuery(name = "XmMissionPO.getUsersHavingUnprocessedMissions",
            query = "SELECT DISTINCT m.causingUser FROM XmMissionPO m WHERE m.status IN (:processingStateLiteral)"),
    @NamedQuery(name = "XmMissionPO.getIDsByState",
            query = "SELECT m.id FROM XmMissionPO m WHERE m.status = :processingStateLiteral"),
    @NamedQuery(name = "XmMissionPO.setStatusById",
            query = "UPDATE XmMissionPO m SET m.status = :processingStateLiteral WHERE m.id IN (:id)"),
    @NamedQuery(name = "XmMissionPO.setStatusByIdAndOldStatus",
            query = "UPDATE XmMissionPO m SET m.status = :processingStateLiteral WHERE m.id IN (:id)"
                    + " AND m.status IN (:processingStateLiteralOld)"),
    @NamedQuery(name = "XmMissionPO.setStatusByOldStatus",
            query = "UPDATE XmMissionPO m SET m.status = :processingStateLiteral"
                    + " WHERE m.status = :processingStateLiteralOld"),
    @NamedQuery(name = "XmMissionPO.setStateBySubGenAndActionsAndConfigOrPickerAndOldStatus",
            query = "UPDATE XmMissionPO m SET m.status = :processingStateLiteral WHERE m.subGeneratorId = :subGeneratorId"
                    + " AND m.actionId IN (:actionId) AND m.configOrPickerId IN (:configOrPickerId)"
                    + " AND m.status = :processingStateLiteralOld"),
    @NamedQuery(name = "XmMissionPO.deleteAllOrphans",
            query = "DELETE FROM XmMissionPO m WHERE NOT EXISTS"
                    + " (SELECT r FROM XmRelChange2MissionPO r WHERE r.missionId = m.id)"),
    @NamedQuery(name = "XmMissionPO.numMissionsPerState",
            query = "SELECT m.subGeneratorId, m.status, COUNT(m) FROM XmMissionPO m GROUP BY m.subGeneratorId, m.status"),
    @NamedQuery(name = "XmMissionPO.numMissionsPerStateForUser",
            query = "SELECT m.subGeneratorId, m.status, COUNT(m) FROM XmMissionPO m WHERE m.causingUser = :userName"
                    + " GROUP BY m.subGeneratorId, m.status"),
    @NamedQuery(name = "XmMissionPO.numMissionsPerStateForSubGenerator",
            query = "SELECT m.status, COUNT(m) FROM XmMissionPO m WHERE m.subGeneratorId = :subGeneratorId"
                    + " GROUP BY m.status"),
    @NamedQuery(name = "XmMissionPO.equalOrMoreSpecial",
            query = "SELECT m.id FROM XmMissionPO m WHERE m.status = :processingStateLiteral" + XmMissionPO.SAME_ACTION
                    + XmMissionPO.SAME_OWNER),
    @NamedQuery(name = "XmMissionPO.equalOrMoreGeneral",
            query = "SELECT m.id FROM XmMissionPO m WHERE m.status = :processingStateLiteral" + XmMissionPO.SAME_ACTION
                    + XmMissionPO.SAME_OWNER + " AND (m.cause IS NULL OR m.cause = :cause)"),
    @NamedQuery(name = "XmMissionPO.moreSpecial",
            query = "SELECT m.id, m.transactionTimestamp FROM XmMissionPO m WHERE m.status = :processingStateLiteral"
                    + XmMissionPO.SAME_ACTION + XmMissionPO.SAME_OWNER
                    + " AND m.cause IS NOT NULL AND m.cause <> :cause") })
public class XmMissionPO extends POImplBase {
    /** Condition of the named queries: a mission of the same sub-generator action. */
    static final String SAME_ACTION = " AND m.subGeneratorId = :subGeneratorId AND m.actionId = :actionId";
    /** Condition of the named queries: a mission of the same owner. */
    static final String SAME_OWNER = " AND m.configOrPickerId = :configOrPickerId AND m.elementId = :elementId"
            + " AND m.branchId = :branchId AND m.versionId = :versionId";

    @Id
    private long id;
    private short subGeneratorId;
    private int actionId;
    private long configOrPickerId;
    private long elementId;
    private int branchId;
    private int versionId;
    // In equalOrMoreGeneral, a null cause matches whatever cause is given.
    private String cause;
    private String causingUser;
    // Holds the first character of the state's literal, as written by setStatus.
    private char status;
    private long transactionTimestamp;
    /** The MissionSO, as XML text. */
    @Column(columnDefinition = "text")
    private String properties;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public short getSubGeneratorId() {
        return subGeneratorId;
    }

    public void setSubGeneratorId(short subGeneratorId) {
        this.subGeneratorId = subGeneratorId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public long getConfigOrPickerId() {
        return configOrPickerId;
    }

    public void setConfigOrPickerId(long configOrPickerId) {
        this.configOrPickerId = configOrPickerId;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getCausingUser() {
        return causingUser;
    }

    public void setCausingUser(String causingUser) {
        this.causingUser = causingUser;
    }

    public long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public XmProcessingState getStatus() {
        return XmProcessingState.get(String.valueOf(status));
    }

    public void setStatus(XmProcessingState status) {
        // A null state throws NullPointerException, and only the literal's first character is
        // stored.
        this.status = status.getLiteral().charAt(0);
    }

    @Override
    public String toString() {
        // Writes the element version as element/branch/version, for example element=12/1/3.
        // Status, user, timestamp and properties are left out.
        return "XmMissionPO[id=" + id + ", subGenerator=" + subGeneratorId + ", action=" + actionId + ", configOrPicker="
                + configOrPickerId + ", element=" + elementId + "/" + branchId + "/" + versionId + ", cause=" + cause + "]";
    }
}
