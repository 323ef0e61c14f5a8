package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test case version; its SO is the parameter table.
 */
@Entity
@Table(name = "XmElmtTestCase")
public class XmTestCasePO extends XmAbstractTestCasePO {
}
