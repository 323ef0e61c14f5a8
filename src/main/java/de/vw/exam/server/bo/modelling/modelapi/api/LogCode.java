package de.vw.exam.server.bo.modelling.modelapi.api;

/**
 * Log codes of the model API.
 */
public enum LogCode {
    BASE_CLEANER_JOB
}
