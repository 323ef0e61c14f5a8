/*
 * Gives, for one model, the entity manager current in the calling thread, and the time it became
 * current in milliseconds.
 */
package de.vw.exam.server.shared.common.em;

import javax.persistence.EntityManager;

/**
 * Hands out the entity manager of a model that is current in the calling thread.
 */
public interface IExamEntityManagerProvider {
    EntityManager getCurrentEntityManager();

    /**
     * @return when the current entity manager was made current (milliseconds), or now when none
     *         is current
     */
    long getCurrentEntityManagerCreationTime();
}
