/*
 * Gives each mission entity a long lock hash; isInitialized is asked per model name whether that
 * model's hash table exists.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.data.design.po.generatordata.XmMissionPO;

/**
 * Maps missions to the hash values whose rows are locked while the missions are reserved.
 */
public interface IMissionHashCalculator {
    long getMissionLockHash(XmMissionPO mission);

    /**
     * @return whether the mission hash table of the model is set up
     */
    boolean isInitialized(String modelName);
}
