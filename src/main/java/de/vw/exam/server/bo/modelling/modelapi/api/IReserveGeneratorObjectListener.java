/*
 * A single callback taking the count, so an implementation can be a lambda.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

/**
 * Told how many generator objects were selected for a reservation, before they are checked and
 * set to processing.
 */
public interface IReserveGeneratorObjectListener {
    void generatorObjectsReserved(int count);
}
