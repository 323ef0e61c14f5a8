package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

/**
 * <p> implement in the subclasses all incarnation-specific checks</p>
 * 
 * <p>
 * POCheckers contain the model rule checks for the element. They are always
 * checked on the server side.
 *  <p>
 */
public interface IPOChecker
{
    /**
     * <p>
     * Execute checks.
     * <p>
     * How much is checked depends on the mode.
     * <p>
     * See more in {@link #setMode(CheckMode)}
     * 
     * @throws CheckFailedException if any check fails
     */
    void doCheck() throws CheckFailedException;

    /**
     * <p>
     * Set mode for checker: normal, shallow, changedFeaturesOnly and deepmode
     * <p>
     * Normal mode will execute doCheck() as normal.
     * CheckMode.SHALLOW means that the checker must not check its children.
     * CheckMode.changedFeaturesOnly means only have to check changed features, not all, to speed up the check.
     * CheckMode.DEEP do check to the deepest level.
     * 
     * @param mode
     */
    void setMode( CheckMode mode );
    
    /**
     * <p>
     * set the parent hierarchy of POs to be checked.
     * We need this information to get the parents of the parents.
     */
    void setParentHierarchy( ParentHierarchy hierarchy );
    
}
