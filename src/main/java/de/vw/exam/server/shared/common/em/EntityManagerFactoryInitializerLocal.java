/*
 * Lists the ids of every model and returns, for one model id, the provider of that model's entity
 * managers.
 */
package de.vw.exam.server.shared.common.em;

import java.util.Collection;

/**
 * Knows every model and its entity manager provider.
 */
public interface EntityManagerFactoryInitializerLocal {
    Collection<String> getAllModelIDs();

    IExamEntityManagerProvider getExamEntityManagerProviderInstance(String modelId);
}
