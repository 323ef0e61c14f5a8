package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.MappedSuperclass;

/**
 * A detail whose SO is a composition: the calls of test flows with their parameter sets.
 */
@MappedSuperclass
@ChangedFeature(field = "serialized", ids = 5)
public abstract class XmCompositionPO extends XmElementDetailPO {
}
