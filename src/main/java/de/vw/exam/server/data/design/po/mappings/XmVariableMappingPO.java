package de.vw.exam.server.data.design.po.mappings;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a variable mapping version; its SO maps variables.
 */
@Entity
@Table(name = "XmElmtVariableMapping")
@ChangedFeature(field = "serialized", ids = 6)
public class XmVariableMappingPO extends XmElementDetailPO {
}
