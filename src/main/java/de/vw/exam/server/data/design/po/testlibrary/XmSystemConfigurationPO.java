package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a system configuration version; its SO holds the assignments.
 */
@Entity
@Table(name = "XmElmtSystemConfiguration")
public class XmSystemConfigurationPO extends XmElementDetailPO {
}
