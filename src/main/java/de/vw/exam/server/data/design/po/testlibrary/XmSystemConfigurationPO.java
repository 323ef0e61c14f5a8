package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a system configuration version; its SO holds the assignments.
 */
@Entity
@Table(name = "XmElmtSystemConfiguration")
@ChangedFeature(field = "serialized", ids = 5)
public class XmSystemConfigurationPO extends XmElementDetailPO {
}
