package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test sequence version.
 */
@Entity
@Table(name = "XmElmtTestSequence")
public class XmTestSequencePO extends XmAbstractMainFlowPO {
}
