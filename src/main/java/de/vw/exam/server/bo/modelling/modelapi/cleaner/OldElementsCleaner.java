/*
 * Runs as a container-started singleton timer job that deletes element versions chosen by a native
 * query in every model the entity manager factory initializer knows. The timeout reads the keep
 * count and two ages from system properties once, and turns the ages into cutoff timestamps. For
 * each model it checks access and then calls removeOldElements, each through the container proxy
 * so that each runs in its own new transaction. removeOldElements collects the selected (element,
 * branch, version) keys, grouped by element kind. It deletes relations, then per-kind detail rows,
 * then the version rows, in batches. A failure in one model is logged and the loop goes on to the
 * next model.
 */
package de.vw.exam.server.bo.modelling.modelapi.cleaner;

import de.vw.exam.server.bo.modelling.modelapi.api.BaseCronJob;
import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.MapElementKindToPODao;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.PropertyUtil;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.common.util.datatypes.ComparableValidator;
import de.vw.exam.shared.common.util.datatypes.Range;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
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
import javax.persistence.EntityManager;

/**
 * Singleton that holds the timer prozess to clean old elementVersions.
 *
 */
@Singleton
@Startup
@LocalBean
public class OldElementsCleaner extends BaseCronJob {
    /**
     * Prefix shared by the schedule properties, which are handed to initTimer, and by the three
     * cleaner settings built below.
     */
    private static final String PROPERTY_PREFIX = "de.vw.exam.server.base.bo.oldElementsCleaner";
    private static final String AGE_DELETE_IF_KEEPCOUNT_PROPERTY = PROPERTY_PREFIX + ".ageDeleteIfKeepCount";
    private static final String AGE_DELETE_PROPERTY = PROPERTY_PREFIX + ".ageDeleteIfUnused";
    private static final String KEEPCOUNT_PROPERTY = PROPERTY_PREFIX + ".keepCount";

    /** 42 days */
    public static final long AGE_DELETE_IF_KEEPCOUNT_DEFAULT = 1000L * 60 * 60 * 24 * 42;
    /** 730 days */
    public static final long AGE_DELETE_DEFAULT = 1000L * 60 * 60 * 24 * 730;
    /** 10 versions */
    public static final int KEEPCOUNT_DEFAULT = 10;

    private static final String WORK_DESCRIPTION = "Cleaning old ElementVersions";

    /**
     * Holds defaults for the schedule property suffixes: hour 22 on Saturdays, any day of month;
     * getSchedulingPropertyDefault returns null for any other key.
     */
    private static final Map<String, String> SCHEDULING_DEFAULT;
    private static final ExamLogger LOGGER;
    private static final ComparableValidator<Integer> KEEP_COUNT_VALIDATOR;
    private static final ComparableValidator<Long> AGE_DELETE_IF_KEEP_COUNT_VALIDATOR;

    static {
        SCHEDULING_DEFAULT = new HashMap<>();
        SCHEDULING_DEFAULT.put(".schedule.hour", "22");
        SCHEDULING_DEFAULT.put(".schedule.dayOfWeek", "Sat");
        SCHEDULING_DEFAULT.put(".schedule.dayOfMonth", "*");
        LOGGER = ExamLogger.getLogger(OldElementsCleaner.class);
        // Keep count is checked against a Range from 0 to Integer.MAX_VALUE.
        KEEP_COUNT_VALIDATOR = new ComparableValidator<>(KEEPCOUNT_PROPERTY, new Range(0, false, Integer.MAX_VALUE, true));
        // Lower bound is one hour in milliseconds (1000 * 60 * 60 = 3,600,000).
        AGE_DELETE_IF_KEEP_COUNT_VALIDATOR = new ComparableValidator<>(
                AGE_DELETE_IF_KEEPCOUNT_PROPERTY, new Range(1000L * 60 * 60, false, Long.MAX_VALUE, true));
    }

    /**
     * Relation rows are matched only on their from-side element, branch and version.
     */
    private static final String SQL_DELETE_DOMAINRELATION = "DELETE FROM XmModelRelDomain2Domain WHERE fromElementId=(?) AND fromBranchId=(?) AND fromVersionId=(?)";
    private static final String SQL_DELETE_RELATION = "DELETE FROM XmRelation WHERE fromElementId=(?) AND fromBranchId=(?) AND fromVersionId=(?)";
    /**
     * The %s is replaced with a table name by String.format before the statement is prepared.
     */
    private static final String SQL_DELETE_VERSION_OR_DETAIL = "DELETE FROM %s WHERE elementId=(?) AND branchId=(?) AND versionId=(?)";

    /**
     * Supplies the list of model IDs and a per-model entity manager provider.
     */
    @EJB(lookup = "java:global/exam/EntityManagerFactoryInitializerLocal")
    private EntityManagerFactoryInitializerLocal emFactoryInitializer;

    @Resource
    private SessionContext sc;

    public OldElementsCleaner() {
        super(LogCode.BASE_CLEANER_JOB);
    }

    /**
     * Calls made through the business object go via the container proxy, so the transaction
     * attributes and interceptors on isModelAccessAllowed and removeOldElements take effect; a
     * plain this-call would bypass them.
     */
    private OldElementsCleaner getBo() {
        return (OldElementsCleaner) sc.getBusinessObject(OldElementsCleaner.class);
    }

    @Override
    public String getSchedulingPropertyDefault(String property) {
        return SCHEDULING_DEFAULT.get(property);
    }

    /**
     * Passes the session context and property prefix to the base class's initTimer; NOT_SUPPORTED
     * keeps this outside any transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @PostConstruct
    public void init() {
        initTimer(sc, PROPERTY_PREFIX);
    }

    /**
     * REQUIRES_NEW plus the interceptor give this check a fresh transaction and a current entity
     * manager for the given model.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
    public boolean isModelAccessAllowed(String modelId) {
        IExamEntityManagerProvider emProv = emFactoryInitializer.getExamEntityManagerProviderInstance(modelId);
        return StructureUtil.isModelAccessAllowed(emProv.getCurrentEntityManager());
    }

    /**
     * Not wrapped in a transaction because of multiple transactions (for each model one)
     * @param timer the desired timer
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Timeout
    public void timout(Timer timer) {
        // Cutoffs are computed once per run, so every model uses the same timestamps; with
        // defaults, now minus 42 days is now minus 3,628,800,000 ms and now minus 730 days is now
        // minus 63,072,000,000 ms.
        long now = System.currentTimeMillis();
        long ageDeleteIfKeepCount = getPropertyOldElementsAgeDeleteIfKeepCount();
        long dateDeleteIfKeepCount = now - ageDeleteIfKeepCount;
        long ageDeleteCount = getPropertyOldElementsAgeDelete();
        long dateDelete = now - ageDeleteCount;
        int keepCount = getPropertyOldElementsKeepCount();

        Collection<String> allModelIDs = emFactoryInitializer.getAllModelIDs();
        for (String modelId : allModelIDs) {
            try {
                // Models that fail the access check are skipped with a warning, not an error.
                if (!getBo().isModelAccessAllowed(modelId)) {
                    final String msg = "Cleaning old ElementVersions is skipped for %s due to ongoing maintenance or wrong schema";
                    LOGGER.warn(LogCode.BASE_CLEANER_JOB, msg, modelId);
                    continue;
                }

                logStartWork(WORK_DESCRIPTION, modelId);
                // Goes through the proxy so each model's deletion has its own REQUIRES_NEW
                // transaction; any exception is caught below and the next model is still
                // processed.
                int count = getBo().removeOldElements(modelId, dateDeleteIfKeepCount, dateDelete, keepCount);
                logFinishWork(WORK_DESCRIPTION, modelId, count);
            } catch (Exception e) {
                LOGGER.error(LogCode.BASE_CLEANER_JOB, e, "Cleaning old ElementVersions failed for " + modelId);
            }
        }
    }

    /**
     * @param modelId the modelId
     * @param dateDeleteIfKeepCount time stamp for deleting
     * @param dateDelete time stamp for deleting
     * @param keepCount number of versions to keep
     * @return number of deleted elements
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
    public int removeOldElements(String modelId, long dateDeleteIfKeepCount, long dateDelete, int keepCount)
            throws SQLException {
        IExamEntityManagerProvider emProv = emFactoryInitializer.getExamEntityManagerProviderInstance(modelId);
        EntityManager em = emProv.getCurrentEntityManager();

        // The database kind picks the dialect-specific text of the select query.
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(modelId);
        // Wraps the model's entity manager so plain JDBC statements run on its connection.
        ConnectionWrapper connWrp = new ConnectionWrapper(em);

        String sql = ENativeVersioningQueries.XMELMTVERSIONPO_GET_OLD.get(dbKind);

        // Each key object is put both in its kind's list and in allIds, so both collections refer
        // to the same selected versions.
        Map<ElementKind, List<IdObjBranchVersion>> idsPerElementKind = new HashMap<>();
        List<IdObjBranchVersion> allIds = new ArrayList<>();
        try (PreparedStatement pStmt = connWrp.prepareStatement(sql)) {
            // Bind order must match the query's placeholders: keep count, keep-count cutoff,
            // unconditional cutoff.
            pStmt.setLong(1, keepCount);
            pStmt.setLong(2, dateDeleteIfKeepCount);
            pStmt.setLong(3, dateDelete);

            ResultSet resultSet = pStmt.executeQuery();
            while (resultSet.next()) {
                long elemId = resultSet.getLong("elementId");
                int versionId = resultSet.getInt("versionId");
                int branchId = resultSet.getInt("branchId");
                ElementKind kind = ElementKind.get(resultSet.getInt("elementKind"));
                List<IdObjBranchVersion> idList = CollectionUtil.getList(idsPerElementKind, kind, 0);
                IdObjBranchVersion idObj = new IdObjBranchVersion(elemId, branchId, versionId);
                idList.add(idObj);
                allIds.add(idObj);
            }
        }

        // Relations and detail rows are removed before the version rows they belong to; with no
        // selected rows every delete runs an empty batch.
        deleteRelations(connWrp, allIds);
        deleteDetails(connWrp, idsPerElementKind);
        deleteVersions(connWrp, allIds);

        // Returns the number of selected version keys, not the total rows removed across all
        // tables.
        return allIds.size();
    }

    /**
     * Deletes detail rows per element kind from the table MapElementKindToPODao names for it;
     * kinds with no table name or an empty list are skipped.
     */
    private static void deleteDetails(ConnectionWrapper connWrapper,
            Map<ElementKind, List<IdObjBranchVersion>> idsPerElementKind) throws SQLException {
        for (Map.Entry<ElementKind, List<IdObjBranchVersion>> entry : idsPerElementKind.entrySet()) {
            ElementKind kind = entry.getKey();
            List<IdObjBranchVersion> idObjList = entry.getValue();

            String tablename = MapElementKindToPODao.getTablename(kind);
            if (tablename != null && !idObjList.isEmpty()) {
                String sql = String.format(SQL_DELETE_VERSION_OR_DETAIL, tablename);
                deleteFromXmElmtXXXTable(connWrapper, sql, idObjList);
            }
        }
    }

    private static void deleteVersions(ConnectionWrapper connWrapper, List<IdObjBranchVersion> allIds)
            throws SQLException {
        String sql = String.format(SQL_DELETE_VERSION_OR_DETAIL, "XmElmtVersion");
        deleteFromXmElmtXXXTable(connWrapper, sql, allIds);
    }

    /**
     * Clears both the domain-to-domain relation table and the general relation table for the
     * selected versions.
     */
    private static void deleteRelations(ConnectionWrapper connWrapper, List<IdObjBranchVersion> allIds)
            throws SQLException {
        deleteFromXmElmtXXXTable(connWrapper, SQL_DELETE_DOMAINRELATION, allIds);
        deleteFromXmElmtXXXTable(connWrapper, SQL_DELETE_RELATION, allIds);
    }

    /**
     * Binds element, branch and version to the three placeholders in that order. It sends the
     * batch every 200 rows and once more at the end: 450 keys are sent at 200, 400 and a final 50.
     */
    private static void deleteFromXmElmtXXXTable(ConnectionWrapper connWrapper, String sql,
            List<IdObjBranchVersion> idObjList) throws SQLException {
        int batchCount = 0;
        try (PreparedStatement prepStmt = connWrapper.prepareStatement(sql)) {
            for (IdObjBranchVersion idObj : idObjList) {
                prepStmt.setLong(1, idObj.getElementId());
                prepStmt.setInt(2, idObj.getBranchId());
                prepStmt.setInt(3, idObj.getVersionId());
                prepStmt.addBatch();
                batchCount++;
                if (batchCount >= 200) {
                    prepStmt.executeBatch();
                    batchCount = 0;
                }
            }
            prepStmt.executeBatch();
        }
    }

    /**
     * @return the maximum number of versions of an element that will be kept
     */
    public static int getPropertyOldElementsKeepCount() {
        // Reads the keep count with a default of 10, checked by KEEP_COUNT_VALIDATOR.
        return PropertyUtil.getSystemProperty(KEEPCOUNT_PROPERTY, KEEPCOUNT_DEFAULT, LOGGER,
                LogCode.BASE_CLEANER_JOB, KEEP_COUNT_VALIDATOR);
    }

    /**
     * @return max age of version deletion
     */
    public static long getPropertyOldElementsAgeDelete() {
        // The range's lower bound is the current keep-count age, so the unconditional age is
        // checked against being shorter than it; the validator is built per call because that
        // bound comes from another property.
        ComparableValidator<Long> ageDeleteValidator = new ComparableValidator<>(AGE_DELETE_PROPERTY,
                new Range(getPropertyOldElementsAgeDeleteIfKeepCount(), false, Long.MAX_VALUE, true));
        return PropertyUtil.getSystemProperty(AGE_DELETE_PROPERTY, AGE_DELETE_DEFAULT, LOGGER,
                LogCode.BASE_CLEANER_JOB, ageDeleteValidator);
    }

    /**
     * @return max age of version deletion if keepCount limit is reached
     */
    public static long getPropertyOldElementsAgeDeleteIfKeepCount() {
        // Reads the keep-count age with a default of 42 days, checked against the one-hour
        // minimum.
        return PropertyUtil.getSystemProperty(AGE_DELETE_IF_KEEPCOUNT_PROPERTY, AGE_DELETE_IF_KEEPCOUNT_DEFAULT, LOGGER,
                LogCode.BASE_CLEANER_JOB, AGE_DELETE_IF_KEEP_COUNT_VALIDATOR);
    }
}
