package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a model domain version.
 */
@Entity
@Table(name = "XmElmtModelDomain")
public class XmModelDomainPO extends XmElementDetailPO {
}
