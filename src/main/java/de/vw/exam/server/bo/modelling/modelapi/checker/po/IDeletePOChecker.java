package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.shared.common.exception.CheckFailedException;

/**
 * <p>
 * implement in the subclasses all incarnation-specific checks
 * </p>
 * 
 *
 */
public interface IDeletePOChecker
{
    /**
     * Execute checks.
     * 
     * @throws CheckFailedException if any check fails
     */
    void doCheck() throws CheckFailedException;
}
