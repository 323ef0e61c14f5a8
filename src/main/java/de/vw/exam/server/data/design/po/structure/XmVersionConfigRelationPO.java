/*
 * Maps one row of table XmVersionConfigRel, which links a derived version configuration to the
 * configuration it builds on. Both ids form the composite key. The two named queries walk this
 * link in opposite directions. idByDerivedId returns the base ids of one derived configuration.
 * idByBaseId returns the derived ids of any of several base configurations, so a caller moves one
 * level up or down the chain per query.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjRelation;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A base relation of version configurations: the derived configuration (from, column configId)
 * builds on the base configuration (to, column baseConfigId).
 */
@Entity
@Table(name = "XmVersionConfigRel")
@NamedQueries({
    @NamedQuery(name = "XmVersionConfigRelationPO.idByDerivedId",
            query = "SELECT r.id.toElementId FROM XmVersionConfigRelationPO r WHERE r.id.fromElementId = :configId"),
    @NamedQuery(name = "XmVersionConfigRelationPO.idByBaseId",
            query = "SELECT r.id.fromElementId FROM XmVersionConfigRelationPO r WHERE r.id.toElementId IN (:configId)") })
public class XmVersionConfigRelationPO {
    // The overrides put the relation's from side on configId and its to side on baseConfigId, so
    // the query paths r.id.fromElementId and r.id.toElementId land on those columns; swapping them
    // would reverse both queries.
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "fromElementId", column = @Column(name = "configId")),
            @AttributeOverride(name = "toElementId", column = @Column(name = "baseConfigId")) })
    private IdObjRelation id;

    public IdObjRelation getId() {
        return id;
    }

    public void setId(IdObjRelation id) {
        this.id = id;
    }
}
