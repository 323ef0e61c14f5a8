package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.MappedSuperclass;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;

/**
 * The kind-specific detail of an element version; each kind with a detail has a table of its own.
 */
@MappedSuperclass
public abstract class XmElementDetailPO {
    @EmbeddedId
    private IdObjBranchVersion id;
    @MapsId
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({ @JoinColumn(name = "elementId", referencedColumnName = "elementId"),
            @JoinColumn(name = "branchId", referencedColumnName = "branchId"),
            @JoinColumn(name = "versionId", referencedColumnName = "versionId") })
    private XmElementVersionPO elementVersion;
    private short lockv2;
}
