/*
 * Hands the model id to IdGeneratorSharedUtil so that it drops what it holds about that model's id
 * pools; this class has no state of its own.
 */
package de.vw.exam.server.data.core.idgenerator;

import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;

/**
 * Manages the id pools of the models.
 */
public final class IdGeneratorPoolManager {
    private IdGeneratorPoolManager() {
    }

    /** Forgets what is known of the model's pools, so that the next ids check them anew. */
    public static void clearInstances(String modelId) {
        IdGeneratorSharedUtil.forgetPools(modelId);
    }
}
