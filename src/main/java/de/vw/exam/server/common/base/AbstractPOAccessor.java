/*
 * Captures, when constructed, the session-and-model id, the entity manager current for that model
 * and a timestamp; subclasses use these for all their reads and writes.
 */
package de.vw.exam.server.common.base;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;

import javax.persistence.EntityManager;

/**
 * Base of the classes that read and write the persistent objects of a model on behalf of a
 * session: they work with the current entity manager of the session's model.
 */
public abstract class AbstractPOAccessor {
    /** The combined session-and-model id the accessor works for. */
    protected final String sessionId;
    protected final EntityManager em;
    /** When the accessor was made: the time its changes are stamped with. */
    protected final long transactionDate;

    /**
     * @param sessionId the combined session-and-model id, or null for the caller's
     */
    protected AbstractPOAccessor(String sessionId) {
        // A null id falls back to the current caller's session-and-model id.
        this.sessionId = sessionId != null ? sessionId : CallerContext.getCurrentSessionIdWithModel();
        // The model name is taken from the combined id; the entity manager is fetched once, so the
        // accessor keeps using the one that was current when it was made.
        this.em = ExamEntityManagerProvider.getInstance(ModelAndSessionId.getModelName(this.sessionId))
                .getCurrentEntityManager();
        // One timestamp for the accessor's whole life, so all of its changes carry the same date.
        this.transactionDate = System.currentTimeMillis();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void flush() {
        em.flush();
    }
}
