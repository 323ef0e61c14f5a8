package de.vw.exam.server.data.design.po.testexecution;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test campaign version. Its serialized object lies in column implSer, which the
 * search for test campaigns calling a test suite matches.
 */
@Entity
@AttributeOverride(name = "serialized", column = @Column(name = "implSer", columnDefinition = "text"))
@Table(name = "XmElmtTestCampaign")
@ChangedFeature(field = "serialized", ids = 5)
public class XmTestCampaignPO extends XmElementDetailPO {
}
