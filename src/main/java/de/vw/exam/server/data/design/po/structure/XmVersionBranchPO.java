/*
 * Maps XmVersionBranch rows, each branch belonging to a domain by domainId and optionally pointing
 * at a root baseline. The two queries either list the branches of one domain or return pairs for
 * many domains at once. All columns are exposed through plain getters and setters.
 */
package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A branch of a model domain: element versions live on branches; rootBaselineId is the baseline it
 * was branched from, if any.
 */
@Entity
@NamedQueries({
    // Each idsByDomainIds result row is an Object array with the domain id first and the branch id
    // second, so a caller can group branch ids per domain in one round trip.
    @NamedQuery(name = "XmVersionBranchPO.byDomainId",
            query = "FROM XmVersionBranchPO b WHERE b.domainId = :domainId"),
    @NamedQuery(name = "XmVersionBranchPO.idsByDomainIds",
            query = "SELECT b.domainId, b.id FROM XmVersionBranchPO b WHERE b.domainId IN (:domainId)") })
@Table(name = "XmVersionBranch")
public class XmVersionBranchPO {
    @Id
    private int id;
    private String name;
    private Long domainId;
    private Long rootBaselineId;
    private boolean visible;
    private boolean writable;
    // A plain column with no version annotation, so JPA does not increment or check it on its own.
    private short lockv;
    private String uuid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Long getRootBaselineId() {
        return rootBaselineId;
    }

    public void setRootBaselineId(Long rootBaselineId) {
        this.rootBaselineId = rootBaselineId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public short getLockv() {
        return lockv;
    }

    public void setLockv(short lockv) {
        this.lockv = lockv;
    }
}
