package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a parameter set version; its SO holds the values.
 */
@Entity
@Table(name = "XmElmtParameterSet")
@ChangedFeature(field = "serialized", ids = 5)
public class XmParameterSetPO extends XmElementDetailPO {
}
