/*
 * Persists one assignment of a user circle to a model domain as a row keyed by the pair, and finds
 * all circles of a domain by the domain id.
 */
package de.vw.exam.server.data.design.po.authorization;

import de.vw.exam.server.data.design.po.types.IdObjRelation;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A circle of users assigned to a model domain: the domain (from) and the circle (to).
 */
@Entity
@Table(name = "XmAuthRelDomain2Circle")
@NamedQuery(name = "XmAuthRelDomain2CirclePO.byDomainId",
        query = "FROM XmAuthRelDomain2CirclePO r WHERE r.id.fromElementId = :domainId")
public class XmAuthRelDomain2CirclePO {
    /**
     * The overrides store the relation's from side in domainId and its to side in circleId, while
     * the named query still filters on the embedded property name fromElementId.
     */
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "fromElementId", column = @Column(name = "domainId")),
            @AttributeOverride(name = "toElementId", column = @Column(name = "circleId")) })
    private IdObjRelation id;

    public XmAuthRelDomain2CirclePO() {
    }

    public XmAuthRelDomain2CirclePO(long domainId, int circleId) {
        this.id = new IdObjRelation(domainId, circleId);
    }

    public IdObjRelation getId() {
        return id;
    }
}
