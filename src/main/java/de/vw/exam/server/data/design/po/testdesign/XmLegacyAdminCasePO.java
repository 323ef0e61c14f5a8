package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a legacy admin case version.
 */
@Entity
@Table(name = "XmElmtLegacyAdminCase")
public class XmLegacyAdminCasePO extends XmAbstractMainFlowPO {
}
