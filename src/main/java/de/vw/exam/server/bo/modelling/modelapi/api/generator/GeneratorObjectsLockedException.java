/*
 * Checked exception whose message names the object type, made plural by appending "s", and lists
 * the ids of the objects that block the reservation.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.generator;

import java.util.Collection;

/**
 * Generator objects to be reserved collide with objects that are being processed already. As a
 * checked exception it leaves the reserving transaction to commit.
 */
public class GeneratorObjectsLockedException extends Exception {
    private static final long serialVersionUID = 1L;

    public GeneratorObjectsLockedException(String objectType, Collection<Long> lockingIds) {
        // Example: objectType "Mission" and a list [3, 4] give "Missions are locked by Missions
        // being processed: [3, 4]".
        super(objectType + "s are locked by " + objectType + "s being processed: " + lockingIds);
    }
}
