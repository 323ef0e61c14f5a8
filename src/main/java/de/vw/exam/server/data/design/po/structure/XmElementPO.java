package de.vw.exam.server.data.design.po.structure;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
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

    /** The rights that users hold on the element, by user id. */
    @ElementCollection
    @CollectionTable(name = "XmAuthRelUser2Element", joinColumns = @JoinColumn(name = "elementId"))
    @MapKeyColumn(name = "userId")
    @Column(name = "authRight")
    private Map<Long, Short> userRights = new HashMap<>();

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

    public Map<Long, Short> getUserRights() {
        return userRights;
    }
}
