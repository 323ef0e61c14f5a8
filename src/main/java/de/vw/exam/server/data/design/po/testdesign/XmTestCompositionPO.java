package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test composition version.
 */
@Entity
@Table(name = "XmElmtTestComposition")
public class XmTestCompositionPO extends XmCompositionPO {
}
