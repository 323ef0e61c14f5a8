package de.vw.exam.server.data.design.po.modeldoc;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a synchronization configuration version.
 */
@Entity
@Table(name = "XmElmtSyncConfiguration")
@ChangedFeature(field = "serialized", ids = 6)
public class XmSynchronizationConfigurationPO extends XmElementDetailPO {
}
