/*
 * Maps the change log that feeds the generators. Each row names an element version, the user who
 * caused the change, a change kind and a status, and carries the change's properties as XML text.
 * The named queries move entries between states in bulk, read ids per state, list users with open
 * work, and count entries per state overall, per user or per version configuration. status and
 * changeKind are stored in compact form and turned into their enums only in the getters and
 * setters.
 */
package de.vw.exam.server.data.design.po.generatordata;

import de.vw.exam.server.data.design.po.devel.POImplBase;
import de.vw.exam.server.data.design.po.types.XmChangeKind;
import de.vw.exam.server.data.design.po.types.XmProcessingState;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A change-log entry: a change of an element version that the generators are to process. status
 * holds the literal of its {@link XmProcessingState}: 'N'ew, 'O'bsolete for some sub-generators,
 * 'P'rocessing, processe'D' or 'F'ailed.
 */
@Entity
@Table(name = "XmChangeLogEntry")
@NamedQueries({
    // The UPDATE queries are bulk JPQL statements: they change rows in the database but not
    // entities already loaded in the persistence context, so a loaded instance keeps its old
    // status until it is refreshed. numToComplete counts entries in 'N', 'O' or 'P'.
    // numPerStateForVersionConfig counts only entries whose element version is picked by a picker
    // of the given kind that a line of the given configuration names.
    @NamedQuery(name = "XmChangeLogEntryPO.getUsersHavingUnprocessedChanges",
            query = "SELECT DISTINCT c.causingUser FROM XmChangeLogEntryPO c WHERE c.status IN (:processingStateLiteral)"),
    @NamedQuery(name = "XmChangeLogEntryPO.setStatusByID",
            query = "UPDATE XmChangeLogEntryPO c SET c.status = :processingStateLiteral WHERE c.id IN (:id)"),
    @NamedQuery(name = "XmChangeLogEntryPO.resetByID",
            query = "UPDATE XmChangeLogEntryPO c SET c.status = 'N' WHERE c.id IN (:id)"),
    @NamedQuery(name = "XmChangeLogEntryPO.getIdByState",
            query = "SELECT c.id FROM XmChangeLogEntryPO c WHERE c.status = :processingStateLiteral"),
    @NamedQuery(name = "XmChangeLogEntryPO.getInWorkIds",
            query = "SELECT c.id FROM XmChangeLogEntryPO c WHERE c.status = 'P'"),
    @NamedQuery(name = "XmChangeLogEntryPO.numPerState",
            query = "SELECT c.status, COUNT(c) FROM XmChangeLogEntryPO c GROUP BY c.status"),
    @NamedQuery(name = "XmChangeLogEntryPO.numPerStateForUser",
            query = "SELECT c.status, COUNT(c) FROM XmChangeLogEntryPO c WHERE c.causingUser = :userName GROUP BY c.status"),
    @NamedQuery(name = "XmChangeLogEntryPO.numPerStateForVersionConfig",
            query = "SELECT c.status, COUNT(c) FROM XmChangeLogEntryPO c WHERE EXISTS (SELECT pe FROM XmVersionPickedElementPO pe, XmVersionConfigLinePO l, XmVersionPickerPO p WHERE l.id.configId = :configId AND p.id = l.pickerId AND p.pickerKind = :pickerKind AND pe.id.pickerId = p.id AND pe.id.elementId = c.elementId AND pe.branchId = c.branchId AND pe.versionId = c.versionId) GROUP BY c.status"),
    @NamedQuery(name = "XmChangeLogEntryPO.numToComplete",
            query = "SELECT COUNT(c) FROM XmChangeLogEntryPO c WHERE c.status IN ('N', 'O', 'P')") })
public class XmChangeLogEntryPO extends POImplBase {
    @Id
    private long id;
    private long elementId;
    private int branchId;
    private int versionId;
    private String causingUser;
    // Holds the first character of the state's literal; the queries compare it with such single
    // letters, for example 'N' and 'P'.
    private char status;
    // Holds the kind's value narrowed to short by setChangeKind.
    private short changeKind;
    private long transactionTimestamp;
    /** The ChangeLogEntrySO, as XML text. */
    @Column(columnDefinition = "text")
    private String properties;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
        // Makes the stored character a one-letter string again and looks the state up by that
        // literal.
        return XmProcessingState.get(String.valueOf(status));
    }

    public void setStatus(XmProcessingState status) {
        // Only the literal's first character is kept, so states must differ in it to read back
        // unchanged; a null state throws NullPointerException.
        this.status = status.getLiteral().charAt(0);
    }

    public XmChangeKind getChangeKind() {
        return XmChangeKind.get(changeKind);
    }

    public void setChangeKind(XmChangeKind changeKind) {
        // The cast keeps only the low 16 bits, so a value outside the short range would not read
        // back as the same kind.
        this.changeKind = (short) changeKind.getValue();
    }
}
