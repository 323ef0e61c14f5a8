/*
 * Identifies a sub-generator action by component id and action id, gives its heading, and states
 * whether its model inconsistencies store owner and cause swapped.
 */
package de.vw.exam.server.shared.common.problem;

/**
 * Describes an action of a sub-generator (the component).
 */
public interface IActionMetadata {
    short getComponentID();

    int getActionId();

    String getHeading();

    /**
     * @return whether the model inconsistencies of this action store the owner as cause and the
     *         cause as owner
     */
    boolean isOwnerAndCauseSwappedInModelInconsistency();
}
