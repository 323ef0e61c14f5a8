package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test activity version.
 */
@Entity
@Table(name = "XmElmtTestActivity")
public class XmTestActivityPO extends XmAbstractMainFlowPO {
}
