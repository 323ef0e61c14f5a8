/*
 * Supplies the change-log-entry specifics to the shared reserver: a named query listing users with
 * unprocessed changes, a per-database native query selecting one user's entries, and a bulk state
 * update. The base class picks users through the static iterator map, which all instances share
 * per model name, and calls the update only after locking the selected IDs.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.data.design.po.devel.ENativeGeneratorQueries;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.shared.common.types.ByRef;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Query;

/**
 * Reserver for change log entries.
 */
public class ChangeLogEntryReserver extends AbstractGeneratorObjectReserver<XmChangeLogEntryPO> {

	/**
	 * Map model name -> restartable user iterator
	 */
	private static ConcurrentHashMap<String, ByRef<Iterator<String>>> userIterators =
			new ConcurrentHashMap<String, ByRef<Iterator<String>>>();

	/**
	 * Constructor
	 *
	 * @param sessionID session ID
	 */
	public ChangeLogEntryReserver(String sessionID) {
		super(sessionID,
			  "XmChangeLogEntryPO.getUsersHavingUnprocessedChanges",
			  ENativeGeneratorQueries.XMCHANGELOGENTRYPO_GET_OF_USER,
			  XmChangeLogEntryPO.class);
	}

	@Override
	protected int setGeneratorObjectStateByIds(XmProcessingState newState, Collection<Long> generatorObjectIds) {
		Query query = em.createNamedQuery("XmChangeLogEntryPO.setStatusByID");
		// Only the first character of the state literal is bound, matching how the base binds the
		// NEW and OBSOLETE states in its user query.
		query.setParameter("processingStateLiteral", newState.getLiteral().charAt(0));
		query.setParameter("id", generatorObjectIds);
		// The base throws IllegalStateException if this row count differs from the number of
		// locked IDs.
		return query.executeUpdate();
	}

	@Override
	protected ConcurrentHashMap<String, ByRef<Iterator<String>>> getUserIterator() {
		// Because the map is static, the walk through users continues across instances and calls
		// for the same model instead of restarting each time.
		return userIterators;
	}
}
