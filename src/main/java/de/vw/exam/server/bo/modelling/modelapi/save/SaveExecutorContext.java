package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.server.bo.modelling.modelapi.cle.ChangeLogEntryCreator;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;

import javax.persistence.EntityManager;

/**
 * context is the overall processing context. This context changes less often and is mostly read only.
 */
public class SaveExecutorContext {
	private final EntityManager em;
	private final String sessionId;
	private final long transactionDate;
	private final String userFullName;
	private final ChangeLogEntryCreator cleCreator;

	private final ModelElement modelElement;

	/**
	 * Static, so the setting applies to every context at once.
	 */
	private static boolean flushImmediately = false;

	public SaveExecutorContext(EntityManager em, String sessionId, String userFullname, long transactionDate,
			ChangeLogEntryCreator cleCreator) {
		super();
		this.em = em;
		this.sessionId = sessionId;
		this.transactionDate = transactionDate;
		this.userFullName = userFullname;
		this.cleCreator = cleCreator;

		// Built from the session id, so sessionId must be assigned before this line.
		modelElement = new ModelElement(getSessionId());
	}

	/**
	 * Shares the entity manager, change log creator and ModelElement with other. All executors
	 * built from one context therefore work in the same persistence context.
	 */
	public SaveExecutorContext(SaveExecutorContext other) {
		super();
		this.em = other.em;
		this.sessionId = other.sessionId;
		this.transactionDate = other.transactionDate;
		this.cleCreator = other.cleCreator;
		this.userFullName = other.userFullName;
		this.modelElement = other.modelElement;
	}

	public EntityManager getEm() {
		return em;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getTransactionDate() {
		return transactionDate;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public ChangeLogEntryCreator getCleCreator() {
		return cleCreator;
	}

	public ModelElement getME() {
		return modelElement;
	}

	/**
	 * flushes the entity manager only when flushImmediately is set. It is off, so this is a no-op for now.
	 */
	public void flushIfWanted() {
		if (flushImmediately) {
			getEm().flush();
		}
	}
}
