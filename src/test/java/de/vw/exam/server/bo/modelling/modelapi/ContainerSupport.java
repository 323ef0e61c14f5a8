/*
 * Boots one embedded EJB container lazily for the whole JVM; every test shares it, and a shutdown
 * hook closes it. Before the boot, it attaches a handler that collects the module's log messages
 * and sets the cleaner's hour property. The JDBC helpers open a new connection for each call from
 * exam-models.properties, so the SQL they run lies outside the container's transactions.
 * resetModel truncates the model's tables between uses.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.NamingException;

/**
 * Boots the embedded container with the module once per test run, and gives the tests JDBC access
 * to the model database and the messages the module logged.
 */
public final class ContainerSupport {
    /**
     * This prefix forms the property keys exam.url, exam.user and exam.password.
     */
    public static final String MODEL = "exam";
    /** Set before the boot: the orphaned-objects cleaner then runs at hour 3. */
    public static final String ORPHANED_HOUR_PROPERTY = "de.vw.exam.server.base.bo.orphanedObjCleaner.schedule.hour";

    /**
     * The static field holds the logger strongly, so java.util.logging cannot discard it, along
     * with the handler added to it.
     */
    private static final Logger MODULE_LOGGER = Logger.getLogger("de.vw.exam");
    /**
     * The list is guarded by its own monitor because the module may log from other threads.
     */
    private static final List<String> MESSAGES = new ArrayList<>();
    private static EJBContainer container;

    private ContainerSupport() {
    }

    /**
     * The method is synchronized, so concurrent first callers boot only one container.
     */
    public static synchronized EJBContainer container() {
        if (container == null) {
            MODULE_LOGGER.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    synchronized (MESSAGES) {
                        MESSAGES.add(record.getLevel() + " " + record.getMessage());
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            // The property must be set before createEJBContainer for the module to see it during
            // the boot.
            System.setProperty(ORPHANED_HOUR_PROPERTY, "3");
            Map<String, Object> props = new HashMap<>();
            // The module is loaded from compiled classes, so the main code must be built before
            // the tests run.
            props.put(EJBContainer.MODULES, new File("target/classes"));
            container = EJBContainer.createEJBContainer(props);
            // No test closes the container, so it closes when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(container::close));
        }
        return container;
    }

    @SuppressWarnings("unchecked")
    public static <T> T lookup(String name) throws NamingException {
        return (T) container().getContext().lookup(name);
    }

    /** @return the logged messages that contain the text */
    public static List<String> messages(String text) {
        synchronized (MESSAGES) {
            return MESSAGES.stream().filter(m -> m.contains(text)).collect(Collectors.toList());
        }
    }

    public static Connection connect() throws Exception {
        Properties settings = new Properties();
        // If the file is not on the classpath, in is null and load throws NullPointerException.
        try (InputStream in = ContainerSupport.class.getClassLoader().getResourceAsStream("exam-models.properties")) {
            settings.load(in);
        }
        return DriverManager.getConnection(settings.getProperty(MODEL + ".url"),
                settings.getProperty(MODEL + ".user"), settings.getProperty(MODEL + ".password"));
    }

    /** Runs the statements on the model database. */
    public static void sql(String... statements) throws Exception {
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            for (String statement : statements) {
                stmt.execute(statement);
            }
        }
    }

    /** @return the rows of the query, each as its columns' texts joined by commas */
    public static List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection conn = connect(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    // A SQL NULL appears as the text null. For example, the row name fresh, lockv
                    // 2 becomes "fresh,2".
                    row.append(i > 1 ? "," : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Empties every table of the model but the rows a fresh model has (schema and first user). */
    public static void resetModel() throws Exception {
        // The container is booted first, so the tables are listed only after the module has
        // started.
        container();
        List<String> tables = rows("SELECT tablename FROM pg_tables WHERE schemaname='public' AND tablename NOT IN ('xmschema', 'xmauthuser')");
        // All listed tables are emptied in one TRUNCATE with CASCADE. Then the maintenance flag is
        // cleared and every user but id 1 is removed.
        sql("TRUNCATE " + String.join(",", tables) + " CASCADE", "UPDATE XmSchema SET maintenance=false",
                "DELETE FROM XmAuthUser WHERE id <> 1");
    }
}
