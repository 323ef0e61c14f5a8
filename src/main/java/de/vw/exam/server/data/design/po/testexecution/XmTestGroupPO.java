package de.vw.exam.server.data.design.po.testexecution;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test group version; its SO holds the called groups and flows.
 */
@Entity
@Table(name = "XmElmtTestGroup")
@ChangedFeature(field = "serialized", ids = 6)
public class XmTestGroupPO extends XmElementDetailPO {
}
