package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.IReserveGeneratorObjectListener;
import de.vw.exam.server.bo.modelling.modelapi.api.generator.GeneratorObjectsLockedException;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.IDbSql;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.devel.POImplBase;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.shared.common.types.ByRef;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Query;

/**
 * Base class for generator object reservers.
 *
 * @param <T> The generator object type
 */
public abstract class AbstractGeneratorObjectReserver<T extends POImplBase>	extends AbstractPOAccessor {

	/**
	 * Named query that lists users whose generator objects are in state NEW or OBSOLETE.
	 */
	private final String namedQueryUserList;
	private final IDbSql nativeQueryNextGeneratorObjects;
	private final Class<T> generatorObjectType;

	/**
	 * Constructor
	 *
	 * @param sessionID the session Id
	 * @param namedQueryUserList the name of the named query listing the users having unprocessed generator objects
	 * @param nativeQueryNextGeneratorObjects the native query selecting the generator objects of a user
	 * @param generatorObjectType The generator object type
	 */
	public AbstractGeneratorObjectReserver(String sessionID, String namedQueryUserList,
											IDbSql nativeQueryNextGeneratorObjects, Class<T> generatorObjectType) {
		super(sessionID);
		this.namedQueryUserList = namedQueryUserList;
		this.nativeQueryNextGeneratorObjects = nativeQueryNextGeneratorObjects;
		this.generatorObjectType = generatorObjectType;
	}

	/**
	 * Reserves up to the given number of generator objects, taken user by user, and sets them to processing.
	 *
	 * @param num max number of generator objects
	 * @param reserverID the reserverID
	 * @param reserveGeneratorObjectListener (optional) listener called when list of generator objects is reserved and before locking them
	 * @return a non-null list of generator objects reserved
	 * @throws GeneratorObjectsLockedException in case of generator objects being already locked
	 */
	public List<Long> reserveNextGeneratorObjects(int num, String reserverID,
											IReserveGeneratorObjectListener reserveGeneratorObjectListener) throws GeneratorObjectsLockedException {

		// Locking comes first; the listener is told the count even when it is 0.
		List<Long> generatorObjectIds = lockNextGeneratorObjects(num);

		if (reserveGeneratorObjectListener != null) {
			reserveGeneratorObjectListener.generatorObjectsReserved(generatorObjectIds.size());
		}

		if (!generatorObjectIds.isEmpty()) {

			// Subclasses may throw here, before any state is changed.
			checkGeneratorObjectsLocked(generatorObjectIds);

			int updates = setGeneratorObjectStateByIds(XmProcessingState.PROCESSING, generatorObjectIds);

			// A mismatch is treated as an illegal state, because the selected rows are expected to
			// be locked.
			if (updates != generatorObjectIds.size()) {
				// this should never happen as the objects are locked for updates
				throw new IllegalStateException("Could reserve only " + updates + " of the locked " +
						generatorObjectType.getSimpleName() + "s with the following IDs: " + generatorObjectIds.toString());
			}

			return generatorObjectIds;
		}

		// A fresh empty list is never allocated; callers get the shared immutable empty list.
		return Collections.emptyList();
	}

	/**
	 * @param newState the new State to set
	 * @param generatorObjectIds the generator object IDs
	 * @return the number of updated generator objects
	 */
	protected abstract int setGeneratorObjectStateByIds(XmProcessingState newState, Collection<Long> generatorObjectIds);

	/**
	 * @param num the number of generator objects to return (maximum count)
	 * @return a list of generator object IDs restricted by num
	 */
	protected List<Long> lockNextGeneratorObjects(int num) {

		DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));

		String sql = nativeQueryNextGeneratorObjects.get(dbKind);

		// We need a connection wrapper to gain access to the JDBC connection
		ConnectionWrapper connWrp = new ConnectionWrapper(em);

		try {

			// An ArrayList with negative capacity would throw. For num <= 0 the loop below never
			// runs and an empty list is returned.
			List<Long> result = num > 0 ? new ArrayList<Long>(num) : new ArrayList<Long>();

			// Prevents infinite loop
			Set<String> usersAlreadySeen = new HashSet<String>();

			while (result.size() < num) {
				String currentUser = getCurrentUser();

				if ((currentUser == null) || !usersAlreadySeen.add(currentUser)) {
					break;
				}

				try (PreparedStatement prepStmt = connWrp.prepareStatement(sql)) {
					// This caps the rows in total: each user adds at most the IDs still missing up
					// to num.
					prepStmt.setMaxRows(num - result.size());
					prepStmt.setFetchSize(num);
					// The native query's first and only bound parameter is the user.
					prepStmt.setString(1, currentUser);

					try (ResultSet resultSet = prepStmt.executeQuery()) {
						while (resultSet.next()) {
							final long generatorObjectId = resultSet.getLong("id");
							result.add(generatorObjectId);
						}
					}
				}
			}

			return result;

		}
		catch (SQLException e) {
			// SQLException is checked; it is wrapped together with the failing SQL text.
			throw new RuntimeException("Error executing SQL statement " + sql + '.', e);
		}
	}

	/**
	 * Checks whether some of the objects to be reserved are already locked.
	 *
	 * @param generatorObjectIds the list of generator object iDs
	 * @throws GeneratorObjectsLockedException in case of the given generator objects being already locked
	 */
	protected void checkGeneratorObjectsLocked(List<Long> generatorObjectIds) throws GeneratorObjectsLockedException {
		// May be overwritten
	}

	/**
	 * Map of model name to the iterator over users having a new or obsolete generator object
	 *
	 * @return the map
	 */
	protected abstract ConcurrentHashMap<String, ByRef<Iterator<String>>> getUserIterator();

	/**
	 * A new map entry starts out exhausted, so the first use triggers a load of the user list.
	 */
	private static final Iterator<String> EMPTY_LIST_ITERATOR = Collections.<String>emptyList().iterator();

	/**
	 * Gets the next user to process
	 *
	 * @return the current user, or null
	 */
	private String getCurrentUser() {
		String modelName = ModelAndSessionId.getModelName(getSessionId());

		ByRef<Iterator<String>> byRef = new ByRef<Iterator<String>>(EMPTY_LIST_ITERATOR);
		// putIfAbsent makes concurrent callers for the same model share one holder; whichever was
		// stored first wins.
		ByRef<Iterator<String>> oldByRef =  getUserIterator().putIfAbsent(modelName, byRef);
		if (oldByRef != null) {
			byRef = oldByRef;
		}
		// Synchronizing on the shared holder serializes the reload and next() calls across
		// reservers of the same model.
		synchronized (byRef) {
			if (!byRef.get().hasNext()) {
				Query query = em.createNamedQuery(namedQueryUserList);
				// Processing states are compared by the first character of their literal.
				query.setParameter("processingStateLiteral", Arrays.asList(XmProcessingState.NEW.getLiteral().charAt(0),
																			XmProcessingState.OBSOLETE.getLiteral().charAt(0)));
				@SuppressWarnings("unchecked")
				List<String> usersWithGeneratorObjects = query.getResultList();
				byRef.set(usersWithGeneratorObjects.iterator());
			}

			if (byRef.get().hasNext()) {
				String currentUser = byRef.get().next();
				return currentUser;
			}

			// Null when no user has NEW or OBSOLETE objects, even after a reload.
			return null;
		}
	}

}
