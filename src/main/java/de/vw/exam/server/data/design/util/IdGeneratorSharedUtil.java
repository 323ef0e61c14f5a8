/*
 * Hands out ids from per-class database sequences and remembers, in a static set, which sequences
 * have been created for each model. generateNextId resolves the model and its database kind from
 * the session id. It issues that kind's create statement the first time a pool is seen for the
 * model, then queries the next value. forgetPools drops the remembered entries, so the next call
 * issues the create statement again.
 */
package de.vw.exam.server.data.design.util;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.shared.common.ModelAndSessionId;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

/**
 * Generates the ids of persistent objects: each class has a pool of its own, a database sequence
 * named after it, which hands out increasing ids independent of the transactions.
 */
public final class IdGeneratorSharedUtil {
    /** The pools known to exist, as model and pool name. */
    private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

    private IdGeneratorSharedUtil() {
    }

    /** @return the next id of the class's pool */
    public static Long generateNextId(String sessionId, Class<?> pool, EntityManager em) {
        String modelName = ModelAndSessionId.getModelName(sessionId);
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(modelName);
        String sequence = "XmIdPool" + pool.getSimpleName();
        ConnectionWrapper conn = new ConnectionWrapper(em);
        try {
            // add returns true only for the first caller with this key, so only that call runs the
            // create statement. For a class named Foo in model M, the key is "M/XmIdPoolFoo".
            if (CREATED.add(modelName + '/' + sequence)) {
                try (PreparedStatement create = conn
                        .prepareStatement(String.format(ENativeQueries.ID_POOL_CREATE.get(dbKind), sequence))) {
                    create.execute();
                }
            }
            try (PreparedStatement next = conn.prepareStatement(ENativeQueries.ID_POOL_NEXT.get(dbKind))) {
                // The sequence name is bound in lower case, for example "xmidpoolfoo" for the pool
                // of Foo.
                next.setString(1, sequence.toLowerCase());
                try (ResultSet rs = next.executeQuery()) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            // Forgetting the key on any SQL failure lets the next call try the create statement
            // again.
            CREATED.remove(modelName + '/' + sequence);
            throw ConnectionWrapper.convertException(e);
        }
    }

    /** Forgets which pools of the model are known to exist. */
    public static void forgetPools(String modelId) {
        // Only keys whose prefix is the given id followed by '/' are removed.
        CREATED.removeIf(pool -> pool.startsWith(modelId + '/'));
    }
}
