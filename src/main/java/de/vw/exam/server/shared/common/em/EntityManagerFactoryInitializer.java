/*
 * A startup singleton that reads the settings file. For each listed model it builds a pooled data
 * source tied to the container's transaction manager, and a Hibernate entity manager factory over
 * a hand-built persistence unit. It also creates an ExamEntityManagerProvider registered under the
 * model id. Once the factory exists, the model's database is seeded a single time from the SQL
 * resource. The providers and pools are kept so that close can shut them down, and other beans
 * reach the models through the local interface.
 */
package de.vw.exam.server.shared.common.em;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.hibernate.SecondLevelCacheUtil;
import de.vw.exam.server.data.design.po.MapElementKindToPODao;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelDomain2CirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserPO;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.authorization.XmSoftLockPO;
import de.vw.exam.server.data.design.po.generatordata.XmCLEObsoletePO;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.generatordata.XmCodeMetaPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionHashPO;
import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmModelInconsistencyPO;
import de.vw.exam.server.data.design.po.generatordata.XmRelChange2MissionPO;
import de.vw.exam.server.data.design.po.generatordata.XmSubGeneratorStatePO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigLinePO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManagerFactory;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import org.apache.commons.dbcp2.managed.BasicManagedDataSource;
import org.apache.openejb.OpenEJB;
import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * Builds one entity manager factory per model from the settings file {@value #SETTINGS}: the
 * property {@code models} lists the model ids, and {@code <id>.url}, {@code <id>.user} and
 * {@code <id>.password} tell where each model's database is. The connections are enlisted in the
 * container's transactions. Hibernate creates the tables that are missing; a model without schema
 * row gets the rows of {@value #DATA}.
 */
@Singleton
@Startup
@Lock(LockType.READ)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@EJB(name = "java:global/exam/EntityManagerFactoryInitializerLocal",
     beanInterface = EntityManagerFactoryInitializerLocal.class,
     beanName = "EntityManagerFactoryInitializer")
public class EntityManagerFactoryInitializer implements EntityManagerFactoryInitializerLocal {
    /**
     * Both names are class-path resources, looked up with this class's class loader.
     */
    static final String SETTINGS = "exam-models.properties";
    static final String DATA = "exam-model-data.sql";

    /** The persistent classes of a model, besides the details of the element kinds. */
    private static final List<Class<?>> ENTITIES = Arrays.asList(XmElementPO.class, XmElementVersionPO.class,
            XmElementRelationPO.class, XmModelDomainRelationPO.class, XmVersionPickedElementPO.class,
            XmVersionPickerPO.class, XmVersionConfigPO.class, XmVersionConfigLinePO.class, XmSchemaPO.class,
            XmSessionPO.class, XmAuthUserGroupOrCirclePO.class, XmAuthUserPO.class, XmAuthUserCirclePO.class,
            XmAuthRelUser2ElementPO.class,
            XmVersionBranchPO.class, XmSharedReadonlyBlobPO.class,
            XmCodeMetaPO.class, XmModelInconsistencyPO.class, XmSubGeneratorStatePO.class, XmChangeLogEntryPO.class,
            XmMissionPO.class, XmRelChange2MissionPO.class, XmCLEObsoletePO.class, XmMissionHashPO.class,
            XmModelDomainPO.class, XmVersionConfigRelationPO.class, XmAuthRelDomain2CirclePO.class, XmSoftLockPO.class);

    /**
     * Filled only in init, in the order of the models property, and read-only afterwards, which is
     * why READ locks let calls run concurrently.
     */
    private final Map<String, ExamEntityManagerProvider> providers = new LinkedHashMap<>();
    /**
     * Kept only so that close can shut the pools down.
     */
    private final List<BasicManagedDataSource> dataSources = new ArrayList<>();

    @PostConstruct
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void init() {
        Properties settings = new Properties();
        // A missing resource gives a null stream, on which load throws a NullPointerException.
        // That and any read error are turned into an IllegalStateException, which fails the bean's
        // creation.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(SETTINGS)) {
            settings.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("Cannot read " + SETTINGS, e);
        }
        // One transaction manager serves all models, so every pool enlists its connections in the
        // container's transaction.
        TransactionManager tm = OpenEJB.getTransactionManager();
        // Ids are comma-separated and trimmed, so "m1, m2" gives m1 and m2. Each id needs its own
        // url, user and password properties.
        for (String modelId : settings.getProperty("models").split(",")) {
            modelId = modelId.trim();
            String url = settings.getProperty(modelId + ".url");
            // A new pool for each model, whose connections BasicManagedDataSource enlists in the
            // current transaction of tm.
            BasicManagedDataSource ds = new BasicManagedDataSource();
            ds.setTransactionManager(tm);
            ds.setUrl(url);
            ds.setUsername(settings.getProperty(modelId + ".user"));
            ds.setPassword(settings.getProperty(modelId + ".password"));
            dataSources.add(ds);
            // A container-style factory: the unit info supplies the classes and data source, and
            // the map supplies the Hibernate settings. Creating it runs the schema update.
            EntityManagerFactory emf = new HibernatePersistenceProvider()
                    .createContainerEntityManagerFactory(new UnitInfo(modelId, ds), hibernateProperties(modelId));
            // Only the URL prefix decides: a URL starting with "jdbc:oracle:" gives ORACLE, and
            // any other URL gives POSTGRESQL.
            DatabaseKind kind = url.startsWith("jdbc:oracle:") ? DatabaseKind.ORACLE : DatabaseKind.POSTGRESQL;
            ExamEntityManagerProvider provider = new ExamEntityManagerProvider(modelId, emf, kind, tm);
            // Registering lets ExamEntityManagerProvider.getInstance find the provider, which is
            // how the interceptor and getExamEntityManagerProviderInstance reach it.
            ExamEntityManagerProvider.register(provider);
            providers.put(modelId, provider);
            // Runs after the factory exists, so the schema update has already created the XmSchema
            // table.
            importData(ds);
        }
    }

    private static Map<String, Object> hibernateProperties(String modelId) {
        Map<String, Object> props = new LinkedHashMap<>();
        // The update setting adds missing tables and columns and does not drop existing ones.
        props.put("hibernate.hbm2ddl.auto", "update");
        // Lets Hibernate join the container's JTA transactions.
        props.put("hibernate.transaction.jta.platform", "org.apache.openejb.hibernate.OpenEJBJtaPlatform2");
        // A connection is taken only when first needed and is given back when the transaction
        // ends.
        props.put("hibernate.connection.handling_mode", "DELAYED_ACQUISITION_AND_RELEASE_AFTER_TRANSACTION");
        // Second-level and query caches run on EhCache, and caches without configuration are
        // created on demand.
        props.put("hibernate.cache.use_second_level_cache", "true");
        props.put("hibernate.cache.use_query_cache", "true");
        props.put("hibernate.cache.region.factory_class", "org.hibernate.cache.ehcache.EhCacheRegionFactory");
        props.put("hibernate.cache.ehcache.missing_cache_strategy", "create");
        // A per-model cache manager name, so the factories of different models do not share one
        // cache manager.
        props.put("net.sf.ehcache.cacheManagerName", SecondLevelCacheUtil.getCacheManagerName(modelId));
        return props;
    }

    /** Puts the rows of {@value #DATA} into a model that has no schema row yet. */
    private static void importData(DataSource ds) {
        // One connection and one statement serve both the count and all the inserts.
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
            try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM XmSchema")) {
                // COUNT(*) always returns exactly one row.
                rs.next();
                // Any row in XmSchema marks the model as seeded, so restarts do not insert the
                // rows again.
                if (rs.getInt(1) > 0) {
                    return;
                }
            }
            String sql;
            try (InputStream in = EntityManagerFactoryInitializer.class.getClassLoader().getResourceAsStream(DATA)) {
                sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Splits at a semicolon that ends a line, allowing whitespace before the line break.
            // The lines "INSERT a;" and "INSERT b;" give "INSERT a" and "INSERT b", and blank
            // pieces are skipped.
            for (String statement : sql.split(";\\s*\\n")) {
                if (!statement.isBlank()) {
                    stmt.execute(statement);
                }
            }
        } catch (SQLException | IOException e) {
            // Any failure here fails init, the same way a missing settings file does.
            throw new IllegalStateException("Cannot put the rows of " + DATA + " into the model", e);
        }
    }

    @PreDestroy
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void close() {
        // Factories are closed before the pools that supply their connections.
        for (ExamEntityManagerProvider provider : providers.values()) {
            provider.getEntityManagerFactory().close();
        }
        for (BasicManagedDataSource ds : dataSources) {
            // A failure on one pool is ignored so that the remaining pools still get closed.
            try {
                ds.close();
            } catch (SQLException e) {
                // the pool is given up anyway
            }
        }
    }

    @Override
    public Collection<String> getAllModelIDs() {
        // Returns a copy in the order of the models property, so later changes cannot show through
        // and callers cannot change it.
        return Collections.unmodifiableCollection(new ArrayList<>(providers.keySet()));
    }

    @Override
    public IExamEntityManagerProvider getExamEntityManagerProviderInstance(String modelId) {
        // Goes through the static registry filled in init, not through the providers map.
        return ExamEntityManagerProvider.getInstance(modelId);
    }

    /** The persistence unit of one model: its entity classes on its data source. */
    private static final class UnitInfo implements PersistenceUnitInfo {
        private final String name;
        private final DataSource dataSource;

        UnitInfo(String name, DataSource dataSource) {
            this.name = name;
            this.dataSource = dataSource;
        }

        @Override
        public String getPersistenceUnitName() {
            return name;
        }

        @Override
        public String getPersistenceProviderClassName() {
            return HibernatePersistenceProvider.class.getName();
        }

        @Override
        public PersistenceUnitTransactionType getTransactionType() {
            // JTA units take their connections from the JTA data source, and the non-JTA getter
            // below returns the same pool.
            return PersistenceUnitTransactionType.JTA;
        }

        @Override
        public DataSource getJtaDataSource() {
            return dataSource;
        }

        @Override
        public DataSource getNonJtaDataSource() {
            return dataSource;
        }

        @Override
        public List<String> getMappingFileNames() {
            return Collections.emptyList();
        }

        @Override
        public List<URL> getJarFileUrls() {
            return Collections.emptyList();
        }

        @Override
        public URL getPersistenceUnitRootUrl() {
            // There is no root URL, and with excludeUnlistedClasses true nothing is scanned, so
            // only getManagedClassNames decides the entities.
            return null;
        }

        @Override
        public List<String> getManagedClassNames() {
            // Lists the fixed entities first, then the detail class of each element kind as
            // MapElementKindToPODao gives them.
            List<String> names = new ArrayList<>();
            for (Class<?> entity : ENTITIES) {
                names.add(entity.getName());
            }
            for (Class<?> detail : MapElementKindToPODao.getDetailClasses()) {
                names.add(detail.getName());
            }
            return names;
        }

        @Override
        public boolean excludeUnlistedClasses() {
            return true;
        }

        @Override
        public SharedCacheMode getSharedCacheMode() {
            // Only entities marked cacheable go to the second-level cache.
            return SharedCacheMode.ENABLE_SELECTIVE;
        }

        @Override
        public ValidationMode getValidationMode() {
            // No Bean Validation runs on persist or update.
            return ValidationMode.NONE;
        }

        @Override
        public Properties getProperties() {
            // Returns nothing, because all Hibernate settings come from the map passed along with
            // the unit in init.
            return new Properties();
        }

        @Override
        public String getPersistenceXMLSchemaVersion() {
            return "2.2";
        }

        @Override
        public ClassLoader getClassLoader() {
            return EntityManagerFactoryInitializer.class.getClassLoader();
        }

        /**
         * Transformers are dropped, so classes are used as they were loaded.
         */
        @Override
        public void addTransformer(ClassTransformer transformer) {
            // no byte code enhancement
        }

        @Override
        public ClassLoader getNewTempClassLoader() {
            // The same loader, consistent with no transformers being installed.
            return getClassLoader();
        }
    }
}
