package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * An element: what stays the same across all its versions.
 */
@Entity
@NamedQuery(name = "XmElementPO.byUUID", query = "SELECT e.id FROM XmElementPO e WHERE e.uuid IN (:id)")
@Table(name = "XmElmt")
public class XmElementPO {
    @Id
    private Long id;
    private String uuid;
    private Long domainId;
    private short lockv;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public short getLockv() {
        return lockv;
    }

    public void setLockv(short lockv) {
        this.lockv = lockv;
    }
}
