package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a legacy test case version.
 */
@Entity
@Table(name = "XmElmtLegacyTestCase")
public class XmLegacyTestCasePO extends XmAbstractTestCasePO {
}
