/*
 * Maps one model inconsistency row: the sub-generator action and message that reported it, its
 * owner, cause, causing user, creation time and properties as XML text. An owner that is an
 * element version has branchId and versionId set and a configOrPickerId of null or 0. An owner
 * that is a configuration or picker has configOrPickerId set. The named queries read
 * inconsistencies by configuration or picker and count them per action and cause. Their deletes
 * narrow step by step, from a whole sub-generator action down to one owner and cause.
 */
package de.vw.exam.server.data.design.po.generatordata;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * An inconsistency a sub-generator action found in an element version (configOrPickerId 0 or
 * null), or in a configuration or picker, with its cause.
 */
@Entity
@Table(name = "XmGenModelInconsistency")
@NamedQueries({
    // The element-version deletes test COALESCE(configOrPickerId, 0) = 0, so rows with null and
    // rows with 0 both match. The ConfigOrPicker deletes compare with = and never match a null
    // row. delBySubGen.Action and delBySubGen.Action.Cause are narrowed by configOrPickerId but
    // not by element. Conditions on cause use =, which in SQL never matches a row whose cause is
    // null. getAllIdsIncludingElementId returns pairs of id and element id in ascending id order.
    @NamedQuery(name = "XmModelInconsistencyPO_getByConfigOrPicker",
            query = "FROM XmModelInconsistencyPO mi WHERE mi.configOrPickerId = :configOrPickerId"),
    @NamedQuery(name = "XmModelInconsistencyPO_deleteByElementIdConfigPickerId",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.elementId IN (:id) AND mi.configOrPickerId IN (:configOrPickerId)"),
    @NamedQuery(name = "XmModelInconsistencyPO.getAllIdsIncludingElementId",
            query = "SELECT mi.id, mi.elementId FROM XmModelInconsistencyPO mi WHERE mi.configOrPickerId IN (:configOrPickerId) AND (:userName = '' OR mi.causingUser = :userName) ORDER BY mi.id"),
    @NamedQuery(name = "XmModelInconsistencyPO.getNumByActionAndCause",
            query = "SELECT COUNT(mi) FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.cause = :cause AND mi.configOrPickerId = :configOrPickerId"),
    @NamedQuery(name = "XmModelInconsistencyPO.delBySubGen.Action",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.configOrPickerId = :configOrPickerId"),
    @NamedQuery(name = "XmModelInconsistencyPO.delBySubGen.Action.Cause",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.configOrPickerId = :configOrPickerId AND mi.cause = :cause"),
    @NamedQuery(name = "XmModelInconsistencyPO.delBySubGen.Action.Owner.Branch.Version",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.elementId = :elementId AND COALESCE(mi.configOrPickerId, 0) = 0 AND mi.branchId = :branchId AND mi.versionId = :versionId"),
    @NamedQuery(name = "XmModelInconsistencyPO.delBySubGen.Action.Owner.ConfigOrPicker",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.elementId = :elementId AND mi.configOrPickerId = :configOrPickerId"),
    @NamedQuery(name = "XmModelInconsistencyPO.delBySubGen.Action.Owner.Branch.Version.Cause",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.elementId = :elementId AND COALESCE(mi.configOrPickerId, 0) = 0 AND mi.branchId = :branchId AND mi.versionId = :versionId AND mi.cause = :cause"),
    @NamedQuery(name = "XmModelInconsistencyPO.delBySubGen.Action.Owner.ConfigOrPicker.Cause",
            query = "DELETE FROM XmModelInconsistencyPO mi WHERE mi.subGeneratorId = :subGeneratorId AND mi.actionId = :actionId AND mi.elementId = :elementId AND mi.configOrPickerId = :configOrPickerId AND mi.cause = :cause") })
public class XmModelInconsistencyPO {
    @Id
    private long id;
    private long creationDate;
    private short subGeneratorId;
    private int actionId;
    private int messageId;
    private long elementId;
    // Wrapper types let branchId, versionId and configOrPickerId be null; the element-version
    // deletes treat a null configOrPickerId as 0.
    private Integer branchId;
    private Integer versionId;
    private Long configOrPickerId;
    private String cause;
    private String causingUser;
    /** The ModelInconsistencySO, as XML text. */
    @Column(columnDefinition = "text")
    private String properties;

    // Declared because the copy constructor removes the implicit one, and JPA needs a no-argument
    // constructor to create entities.
    public XmModelInconsistencyPO() {
    }

    /** Copies the other problem, its id included. */
    public XmModelInconsistencyPO(XmModelInconsistencyPO other) {
        // Because the id is copied too, the copy has the same primary key and stands for the same
        // row as the original.
        this.id = other.id;
        this.creationDate = other.creationDate;
        this.subGeneratorId = other.subGeneratorId;
        this.actionId = other.actionId;
        this.messageId = other.messageId;
        this.elementId = other.elementId;
        this.branchId = other.branchId;
        this.versionId = other.versionId;
        this.configOrPickerId = other.configOrPickerId;
        this.cause = other.cause;
        this.causingUser = other.causingUser;
        this.properties = other.properties;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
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

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Integer getVersionId() {
        return versionId;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }

    public Long getConfigOrPickerId() {
        return configOrPickerId;
    }

    public void setConfigOrPickerId(Long configOrPickerId) {
        this.configOrPickerId = configOrPickerId;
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

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
