/*
 * Maps XmElmtPackage rows as an XmElementDetailPO subclass, adding only the syncId string column
 * to the inherited detail state, read and written unchanged.
 */
package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a package version: its sync id, the id of the package in the synchronized tool.
 */
@Entity
@Table(name = "XmElmtPackage")
@ChangedFeature(field = "serialized", ids = 7)
public class XmPackagePO extends XmElementDetailPO {
    private String syncId;

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }
}
