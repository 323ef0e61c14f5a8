package de.vw.exam.server.data.design.po.mappings;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a variable mapping version; its SO maps variables.
 */
@Entity
@Table(name = "XmElmtVariableMapping")
public class XmVariableMappingPO extends XmElementDetailPO {
}
