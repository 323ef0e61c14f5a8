/*
 * Persists soft locks keyed by element and branch, and releases them per element and branch with
 * one bulk delete.
 */
package de.vw.exam.server.data.design.po.authorization;

import de.vw.exam.server.data.design.po.types.IdObjBranch;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A soft lock: a session (sessionId, since lockDate) marks an element on a branch as being edited;
 * saving or deleting the element releases it.
 */
@Entity
@Table(name = "XmSoftLock")
@NamedQuery(name = "XmSoftLockPO.deleteByElementBranch",
        query = "DELETE FROM XmSoftLockPO l WHERE l.id.elementId = :elementId AND l.id.branchId = :branchId")
public class XmSoftLockPO {
    /**
     * With this key there is at most one lock per element and branch, whichever session holds it.
     */
    @EmbeddedId
    private IdObjBranch id;
    private String sessionId;
    private long lockDate;

    public String getSessionId() {
        return sessionId;
    }
}
