package de.vw.exam.server.bo.modelling.modelapi.cleaner;

import de.vw.exam.server.bo.modelling.modelapi.api.BaseCronJob;
import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.local.VersionConfigAPILocal;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.shared.common.PropertyUtil;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.common.util.datatypes.ComparableValidator;
import de.vw.exam.shared.common.util.datatypes.Range;
import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Scheduled job that makes old release configurations undeletable.
 */
@Singleton
@Startup
@LocalBean
public class ReleaseConfigLocker extends BaseCronJob {

	/**
	 * The property key for the age of ReleaseConfig that is intended to be locked
	 */
	private static final String PROPERTY_PREFIX = "de.vw.exam.server.base.bo.releaseConfigLocker";
	private static final String AGE_RELEASE_CONFIG_UNDELETABLE_PROPERTY = PROPERTY_PREFIX + ".ageLockReleaseConfig";

	/**
	 * The default value (age) for the property: 90 days
	 */
	private static final long AGE_RELEASE_CONFIG_UNDELETABLE_DEFAULT = 90 * 24 * 60 * 60 * 1000L;

	/**
	 * The work description, used for logging
	 */
	private static final String WORK_DESCRIPTION = "Locking ReleaseConfigurations against deletion";

	/**
	 * The default configuration of the scheduling
	 */
	private static final Map<String, String> SCHEDULING_DEFAULT = new HashMap<String, String>();
	static {
		// Looked up by suffix through getSchedulingPropertyDefault; an unknown suffix yields null.
		// These defaults run the job on Saturdays at 22:00, whatever the day of the month.
		SCHEDULING_DEFAULT.put(".schedule.hour", "22"); // 22:00 = 10pm
		SCHEDULING_DEFAULT.put(".schedule.dayOfWeek", "Sat");
		SCHEDULING_DEFAULT.put(".schedule.dayOfMonth", "*");
	}

	/**
	 * The logger
	 */
	private static final ExamLogger LOGGER = ExamLogger.getLogger(ReleaseConfigLocker.class);

	/**
	 * The validator for the RELEASE_CONFIG_UNDELETABLE_PROPERTY property Positive
	 * values are valid, all other are invalid
	 */
	private static final ComparableValidator<Long> RELEASE_CONFIG_UNDELETABLE_VALIDATOR = new ComparableValidator<Long>(
			AGE_RELEASE_CONFIG_UNDELETABLE_PROPERTY, new Range[] { new Range<Long>(1L, true, Long.MAX_VALUE, true) });

	// ********************************************************************************

	/**
	 * The EntityManagerFactoryInitializerLocal EJB
	 */
	@EJB(lookup = "java:global/exam/EntityManagerFactoryInitializerLocal")
	private EntityManagerFactoryInitializerLocal emFactoryInitializer;

	/**
	 * The VersionConfigAPILocal EJB
	 */
	@EJB(lookup = "java:global/exam/VersionConfigAPILocal")
	private VersionConfigAPILocal vcAPI;

	@Resource
	private SessionContext sc;

	// ********************************************************************************

	/**
	 * Constructor
	 */
	public ReleaseConfigLocker() {
		super(LogCode.BASE_CLEANER_JOB);
	}

	/**
	 * Calls go through the container proxy so that the REQUIRES_NEW transaction and interceptor on
	 * the target method apply; a plain this-call would bypass both.
	 */
	private ReleaseConfigLocker getBo() {
		return sc.getBusinessObject(ReleaseConfigLocker.class);
	}

	// ********************************************************************************

	@Override
	public String getSchedulingPropertyDefault(String propertySuffix) {
		 return SCHEDULING_DEFAULT.get(propertySuffix);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@PostConstruct
	public void init() {
		// Runs without a transaction; the per-model work opens its own transactions later.
		initTimer(sc, PROPERTY_PREFIX);
	}

	/**
	 * Checks whether current model access is allowed or not
	 *
	 * @param modelId
	 *            current model id
	 * @return a boolean indicating whether current model access is allowed or not
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
	public boolean isModelAccessAllowed(String modelId) {
		IExamEntityManagerProvider emProv = emFactoryInitializer.getExamEntityManagerProviderInstance(modelId);
		return StructureUtil.isModelAccessAllowed(emProv.getCurrentEntityManager());
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	@Timeout
	public void timout(Timer timer) {
		// Cutoff: release configs created before now minus the configured age are locked. With the
		// default age and now = 10,000,000,000 ms, the cutoff is 2,224,000,000 ms.
		final long now = System.currentTimeMillis();
		final long ageLockReleaseConfig = getPropertyKSUAgeReleaseConfig();
		final long creationDate = now - ageLockReleaseConfig;

		Collection<String> allModelIDs = emFactoryInitializer.getAllModelIDs();

		for (String modelId : allModelIDs) {
			// Each model is handled inside its own try, so one failing model is logged and the
			// loop continues with the next.
			try {
				// Skip models under maintenance or with a wrong schema
				if (!getBo().isModelAccessAllowed(modelId)) {
					String msg = "Locking ReleaseConfigurations against deletion is skipped for %s due to ongoing maintenance or wrong schema";
					LOGGER.warn(LogCode.BASE_CLEANER_JOB, msg, modelId);
					continue;
				}

				// Everything is OK, lock old release configurations
				logStartWork(WORK_DESCRIPTION, PROPERTY_PREFIX);
				// Runs in its own REQUIRES_NEW transaction, so a failure rolls back only this
				// model's changes.
				int count = getBo().setReleaseConfigurationsUndeletable(modelId, creationDate);
				logFinishWork(WORK_DESCRIPTION, modelId, count);
			} catch (Exception e) {
				LOGGER.error(LogCode.BASE_CLEANER_JOB, e, "Locking ReleaseConfigurations against deletion failed for " + modelId);
			}
		}
	}

	/**
	 * Performs the actual Releaseconfig lock. This should never be called by
	 * someone else than timout.
	 *
	 * @param modelId
	 *            The user model ID
	 * @param creationDate
	 *            The upper bound for the creation date of locked releaseConfigs
	 * @return the number of locked release configurations
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	@ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
	public int setReleaseConfigurationsUndeletable(String modelId, long creationDate) {

		// Make all release configs older than the configured age (default = 90 days) undeletable.
		Collection<XmVersionConfigPO> oldReleaseConfigs = vcAPI.findDeletableVersionConfigsOlderThan(modelId,
				VersionConfigKind.RELEASE_CONFIG.getSingleton(), creationDate);

		// Now put a lock
		for (XmVersionConfigPO xmVersionConfigPO : oldReleaseConfigs) {
			// Only the in-memory objects are changed here; nothing is persisted before the save
			// call below.
			xmVersionConfigPO.setDeletable(false);
		}

		vcAPI.saveVersionControlObjects(modelId, oldReleaseConfigs);

		// The count of configs found and passed to the save; 0 when none were old enough.
		return oldReleaseConfigs.size();
	}

	/**
	 * @return the maximum age in milliseconds of a
	 *         {@link VersionConfigKind#RELEASE_CONFIG} object that shouldn't be
	 *         locked by the {@link ReleaseConfigLocker}
	 */
	public static long getPropertyKSUAgeReleaseConfig() {
		// The validator accepts only 1 to Long.MAX_VALUE, so zero and negative ages do not pass
		// it.
		return PropertyUtil.getSystemProperty(AGE_RELEASE_CONFIG_UNDELETABLE_PROPERTY,
				AGE_RELEASE_CONFIG_UNDELETABLE_DEFAULT,
				LOGGER,
				LogCode.BASE_CLEANER_JOB,
				RELEASE_CONFIG_UNDELETABLE_VALIDATOR);
	}
}
