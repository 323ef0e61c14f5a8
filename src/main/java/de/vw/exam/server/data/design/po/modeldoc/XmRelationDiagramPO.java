package de.vw.exam.server.data.design.po.modeldoc;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a relationship diagram version.
 */
@Entity
@Table(name = "XmElmtRelationDiagram")
@ChangedFeature(field = "serialized", ids = 5)
public class XmRelationDiagramPO extends XmElementDetailPO {
}
