/*
 * A problem is identified by its action's metadata plus a message id.
 */
package de.vw.exam.server.shared.common.problem;

/**
 * Describes a problem that an action of a sub-generator reports.
 */
public interface IProblemMetadata {
    IActionMetadata getActionMetadata();

    int getMessageID();
}
