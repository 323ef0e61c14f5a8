/*
 * Runs on a timer every 30 minutes and trims the second-level cache of each model id known to the
 * entity manager factory initializer. While the model has active sessions, only expired entries
 * are evicted; otherwise all entries are removed, and the authorization caches are cleared
 * afterwards. Each model is handled in its own new transaction, so a failure for one model does
 * not stop the others.
 */
package de.vw.exam.server.bo.modelling.modelapi.cache;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.data.core.hibernate.SecondLevelCacheUtil;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;

import java.util.Collection;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Schedule;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
public class SecondLevelCacheCleaner {
	@EJB(lookup = "java:global/exam/EntityManagerFactoryInitializerLocal")
	private EntityManagerFactoryInitializerLocal entityManagerFactoryInitializer;

	@Resource
	private SessionContext sc;

	/**
	 * persistent = false means the timer is not kept across server restarts.
	 */
	@Schedule(minute = "*/30", hour = "*", persistent = false)
	public void doWork() {
		Collection<String> allModelIDs = entityManagerFactoryInitializer.getAllModelIDs();
		for (String modelId : allModelIDs) {
			// Calls through the business object proxy so the container applies REQUIRES_NEW and
			// the interceptor; a plain this-call would bypass both.
			sc.getBusinessObject(SecondLevelCacheCleaner.class).checkAndClearCache(modelId);
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
	public void checkAndClearCache(String modelId) {
		try {
			AuthAccess authAccess = new AuthAccess(modelId);
			if (authAccess.existActiveSessions()) {
				SecondLevelCacheUtil.evictExpiredElements(modelId);
			} else {
				SecondLevelCacheUtil.removeAllElements(modelId);
			}
			authAccess.clearCaches();
		} catch (Exception e) {
			return; // failures for a single model are ignored
		}
	}

}
