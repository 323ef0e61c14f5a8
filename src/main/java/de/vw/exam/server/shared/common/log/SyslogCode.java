package de.vw.exam.server.shared.common.log;

/**
 * Codes of the messages written to the syslog, the audit trail of who changed what.
 */
public enum SyslogCode {
    /** An element or a version configuration was created, changed or deleted. */
    EDIT_ELEMENT,
    /** A model domain was deleted. */
    DELETE_DOMAIN,
    /** Rights were granted or revoked. */
    MODIFY_RIGHTS
}
