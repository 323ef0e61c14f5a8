/*
 * Looks up a model's database kind from the entity manager provider instance that the model id
 * selects.
 */
package de.vw.exam.server.data.core.base;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;

/**
 * Tells which database product keeps a model.
 */
public final class DatabaseKindUtil {
    private DatabaseKindUtil() {
    }

    public static DatabaseKind getDbKind(String modelId) {
        return ExamEntityManagerProvider.getInstance(modelId).getDatabaseKind();
    }
}
