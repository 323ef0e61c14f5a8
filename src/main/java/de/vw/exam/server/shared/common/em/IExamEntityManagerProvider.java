package de.vw.exam.server.shared.common.em;

import javax.persistence.EntityManager;

/**
 * Hands out the entity manager of a model that is current in the calling thread.
 */
public interface IExamEntityManagerProvider {
    EntityManager getCurrentEntityManager();
}
