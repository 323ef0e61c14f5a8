/*
 * Declares steps that own an ordered list of child steps; these lists form the diagram's step
 * tree.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.common.util.EList;

/**
 * A step that contains further steps.
 */
public interface SDContainerStepSO extends SDStepSO {

    EList<SDStepSO> getContainedSteps();
}
