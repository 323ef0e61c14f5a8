/*
 * The operations a fault can name. Each constant's name appears as written in the fault messages.
 */
package de.vw.exam.server.shared.common.exception;

/**
 * The operation that a fault refused.
 */
public enum RejectedOperation {
    SAVE, CREATE, RENAME, MOVE, COPY, DELETE, CONVERT;
}
