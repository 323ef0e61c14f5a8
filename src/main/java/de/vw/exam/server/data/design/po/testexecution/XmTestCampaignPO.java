package de.vw.exam.server.data.design.po.testexecution;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test campaign version.
 */
@Entity
@Table(name = "XmElmtTestCampaign")
public class XmTestCampaignPO extends XmElementDetailPO {
}
