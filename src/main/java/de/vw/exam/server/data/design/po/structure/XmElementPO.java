/*
 * Maps the XmElmt row shared by all versions of one element: id, uuid, domain and kind. Version
 * rows point here by elementId, and XmElementVersionPO copies its kind into this row before it is
 * persisted.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * An element: what stays the same across all its versions.
 */
@Entity
@NamedQueries({
    // byUUID returns only the ids for a list of uuids; byDomainId loads whole rows for one domain.
    @NamedQuery(name = "XmElementPO.byUUID", query = "SELECT e.id FROM XmElementPO e WHERE e.uuid IN (:id)"),
    @NamedQuery(name = "XmElementPO.byDomainId", query = "FROM XmElementPO e WHERE e.domainId = :domainId") })
@Table(name = "XmElmt")
public class XmElementPO {
    @Id
    private Long id;
    private String uuid;
    private Long domainId;
    // A plain column with no @Version, so nothing in this class raises it.
    private short lockv;
    /** The value of the element's {@link ElementKind}, kept in line with the kind of its versions. */
    private Short elementKind;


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

    /** @return the element's kind, which tells it where no version of it is visible */
    public ElementKind getElementKind() {
        // The column may be null, and null is returned as is rather than passed to
        // ElementKind.get.
        return elementKind == null ? null : ElementKind.get(elementKind);
    }

    public void setElementKind(ElementKind elementKind) {
        // Stores the kind's getValue() narrowed to short; null clears the column.
        this.elementKind = elementKind == null ? null : (short) elementKind.getValue();
    }

    public short getLockv() {
        return lockv;
    }

    public void setLockv(short lockv) {
        this.lockv = lockv;
    }
}
