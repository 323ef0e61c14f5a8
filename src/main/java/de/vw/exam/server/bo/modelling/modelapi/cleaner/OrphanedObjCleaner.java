/*
 * Runs as a container-started singleton timer job that, for every known model, executes a fixed
 * sequence of native cleanup statements. Each statement runs in its own REQUIRES_NEW transaction
 * through the container proxy. The sequence removes orphaned generator metadata, unreferenced
 * shared blobs, orphaned model inconsistencies and unreferenced substates, and stops older
 * substates. Last, it selects unreferenced elements and deletes their user-authorization rows and
 * then the element rows themselves. cleanEntities and cleanElements catch and log their own
 * exceptions, so one failed step does not stop the steps after it.
 */
package de.vw.exam.server.bo.modelling.modelapi.cleaner;

import de.vw.exam.server.bo.modelling.modelapi.api.BaseCronJob;
import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.devel.ENativeGeneratorQueries;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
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
import javax.persistence.Query;

/**
 * Singleton that holds the timer process to clean orphaned objects.
 */
@Singleton
@Startup
@LocalBean
public class OrphanedObjCleaner extends BaseCronJob {
    private static final String PROPERTY_PREFIX = "de.vw.exam.server.base.bo.orphanedObjCleaner";

    /**
     * Defaults for the schedule property suffixes: hour 22 on Sundays, any day of month; other
     * keys yield null.
     */
    private static final Map<String, String> SCHEDULING_DEFAULT;
    private static final ExamLogger LOGGER;
    private static final String WORK_DESCRIPTION = "Cleaning Orphaned Objects";

    static {
        SCHEDULING_DEFAULT = new HashMap<>();
        SCHEDULING_DEFAULT.put(".schedule.hour", "22");
        SCHEDULING_DEFAULT.put(".schedule.dayOfWeek", "Sun");
        SCHEDULING_DEFAULT.put(".schedule.dayOfMonth", "*");
        LOGGER = ExamLogger.getLogger(OrphanedObjCleaner.class);
    }

    /**
     * Both statements take a single element id; the authorization rows are deleted before the
     * element rows.
     */
    private static final String SQL_DELETE_ELMT = "DELETE FROM XmElmt WHERE id=(?)";
    private static final String SQL_DELETE_AUTHUSER2ELMT = "DELETE FROM XmAuthRelUser2Element WHERE elementId=(?)";

    @EJB(lookup = "java:global/exam/EntityManagerFactoryInitializerLocal")
    private EntityManagerFactoryInitializerLocal emFactoryInitializer;

    @Resource
    private SessionContext sc;

    public OrphanedObjCleaner() {
        super(LogCode.BASE_CLEANER_JOB);
    }

    /**
     * Proxy reference so the REQUIRES_NEW attributes and interceptors on the cleanup methods apply
     * to calls made from the timeout.
     */
    private OrphanedObjCleaner getBo() {
        return (OrphanedObjCleaner) sc.getBusinessObject(OrphanedObjCleaner.class);
    }

    @Override
    public String getSchedulingPropertyDefault(String property) {
        return SCHEDULING_DEFAULT.get(property);
    }

    /**
     * Passes the session context and property prefix to the base class's initTimer outside any
     * transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @PostConstruct
    public void init() {
        initTimer(sc, PROPERTY_PREFIX);
    }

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
        // Cutoff six calendar days before now, in milliseconds; a run at 22:00 on a Sunday gives
        // 22:00 on the Monday before.
        Calendar lastJobTime = Calendar.getInstance();
        lastJobTime.add(Calendar.DATE, -6);
        Long lastMillis = lastJobTime.getTimeInMillis();

        Collection<String> allModelIDs = emFactoryInitializer.getAllModelIDs();
        for (String modelId : allModelIDs) {
            try {
                if (!getBo().isModelAccessAllowed(modelId)) {
                    final String msg = "Cleaning Orphaned Objects is skipped for %s due to ongoing maintenance or wrong schema";
                    LOGGER.warn(LogCode.BASE_CLEANER_JOB, msg, modelId);
                    continue;
                }
                // The database kind selects the dialect-specific text of each query below.
                DatabaseKind dbKind = DatabaseKindUtil.getDbKind(modelId);

                ENativeGeneratorQueries dbSql = ENativeGeneratorQueries.XMGENCODEMETA_DELETE_ORPHANS_ELMTVERSION;
                // Each step is a separate proxy call and transaction; cleanEntities logs its own
                // failures, so this loop's catch mostly sees failures of the access check or the
                // database kind lookup.
                getBo().cleanEntities(modelId, dbSql.logText(), dbSql.get(dbKind));

                dbSql = ENativeGeneratorQueries.XMGENCODEMETA_DELETE_ORPHANS_CONFIGORPICKER;
                getBo().cleanEntities(modelId, dbSql.logText(), dbSql.get(dbKind));

                String sql = ENativeQueries.XMSHAREDREADONLYBLOBPO_DELETE_UNREFERENCED.get(dbKind);
                getBo().cleanEntities(modelId, "Cleaning Orphaned Blobs", sql);

                dbSql = ENativeGeneratorQueries.XMGENMODELINCONSISTENCY_DELETE_ORPHANS_ELMTVERSION;
                getBo().cleanEntities(modelId, dbSql.logText(), dbSql.get(dbKind));

                dbSql = ENativeGeneratorQueries.XMGENMODELINCONSISTENCY_DELETE_ORPHANS_CONFIGORPICKER;
                getBo().cleanEntities(modelId, dbSql.logText(), dbSql.get(dbKind));

                dbSql = ENativeGeneratorQueries.XMGENSUBSTATE_DELETE_UNREFERENCED;
                getBo().cleanEntities(modelId, dbSql.logText(), dbSql.get(dbKind));

                dbSql = ENativeGeneratorQueries.XMGENSUBSTATE_STOP_UNREFERENCED;
                // The cutoff is inserted into the query text with String.format rather than bound
                // as a parameter.
                getBo().cleanEntities(modelId, dbSql.logText(), String.format(dbSql.get(dbKind), lastMillis));

                sql = ENativeQueries.XMELMT_SELECT_UNREFERENCED.get(dbKind);
                getBo().cleanElements(modelId, "Cleaning Orphaned Elements and Rights", sql);
            } catch (Exception e) {
                LOGGER.error(LogCode.BASE_CLEANER_JOB, e, "Cleaning Orphaned Objects failed for " + modelId);
            }
        }
    }

    /**
     * Runs one native update statement and logs the affected-row count that executeUpdate returns
     * as the number of deleted entities.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
    public void cleanEntities(String modelId, String workDescription, String sql) {
        logStartWork(workDescription, modelId);
        try {
            EntityManager em = emFactoryInitializer.getExamEntityManagerProviderInstance(modelId)
                    .getCurrentEntityManager();
            ConnectionWrapper connWrapper = new ConnectionWrapper(em);
            try (PreparedStatement ps = connWrapper.prepareStatement(sql)) {
                int deletedEntitiesCount = ps.executeUpdate();
                logFinishWork(workDescription, modelId, deletedEntitiesCount);
            }
        } catch (Exception e) {
            LOGGER.error(LogCode.BASE_CLEANER_JOB, e, workDescription + " failed for " + modelId);
        }
    }

    /**
     * Reads the element ids with a native query, then deletes authorization rows and element rows
     * for them, logging the number of ids found.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
    public void cleanElements(String modelId, String workDescription, String sql) {
        logStartWork(workDescription, modelId);
        try {
            EntityManager em = emFactoryInitializer.getExamEntityManagerProviderInstance(modelId)
                    .getCurrentEntityManager();
            Query query = em.createNativeQuery(sql);
            // The query is expected to return one numeric id column, so each row is read as a
            // Number and bound with longValue.
            @SuppressWarnings("unchecked")
            final List<Number> resultList = query.getResultList();
            ConnectionWrapper connWrapper = new ConnectionWrapper(em);
            executeDeleteStatements(SQL_DELETE_AUTHUSER2ELMT, resultList, connWrapper);
            executeDeleteStatements(SQL_DELETE_ELMT, resultList, connWrapper);
            logFinishWork(workDescription, modelId, resultList.size());
        } catch (Exception e) {
            LOGGER.error(LogCode.BASE_CLEANER_JOB, e, workDescription + " failed for " + modelId);
        }
    }

    /**
     * Binds each id to the statement's single placeholder. It sends the batch every 200 ids and
     * once more at the end, so an empty list runs only an empty batch.
     */
    private static void executeDeleteStatements(String sqlDelStmt, List<Number> idsToDelete, ConnectionWrapper connWrapper)
            throws SQLException {
        try (PreparedStatement delStmt = connWrapper.prepareStatement(sqlDelStmt)) {
            int batchCount = 0;
            for (Number id : idsToDelete) {
                delStmt.setLong(1, id.longValue());
                delStmt.addBatch();
                batchCount++;
                if (batchCount >= 200) {
                    delStmt.executeBatch();
                    batchCount = 0;
                }
            }
            delStmt.executeBatch();
        }
    }
}
