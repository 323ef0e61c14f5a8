package de.vw.exam.server.data.design.so.sd;

/**
 * A step that does nothing; it takes the place of a step whose call target was removed, and keeps
 * that step's local id, text and flags.
 */
public interface SDEmptyStepSO extends SDStepSO {
}
