package de.vw.exam.server.data.design.po.mappings;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an event mapping version; its SO maps events.
 */
@Entity
@Table(name = "XmElmtEventMapping")
@ChangedFeature(field = "serialized", ids = 5)
public class XmEventMappingPO extends XmElementDetailPO {
}
