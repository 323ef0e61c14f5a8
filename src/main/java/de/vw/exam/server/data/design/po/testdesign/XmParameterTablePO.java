package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a parameter table version; its SO is the table.
 */
@Entity
@Table(name = "XmElmtParameterTable")
@ChangedFeature(field = "serialized", ids = 4)
public class XmParameterTablePO extends XmElementDetailPO {
}
