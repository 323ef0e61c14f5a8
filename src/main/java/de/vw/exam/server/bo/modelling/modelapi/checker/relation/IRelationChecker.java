/*
 * Contract for relation checkers: optionally set a check mode, then run doCheck, which throws on
 * the first violation found.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

public interface IRelationChecker {

    void setMode(CheckMode mode);

    void doCheck() throws CheckFailedException;

}
