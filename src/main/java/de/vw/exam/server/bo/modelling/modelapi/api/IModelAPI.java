package de.vw.exam.server.bo.modelling.modelapi.api;

/**
 * The model API as the change and refactoring beans hold it (java:global/exam/ModelAPILocal).
 */
public interface IModelAPI {
}
