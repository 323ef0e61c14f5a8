/*
 * Persists one right of a subject on an element as a row made up only of its composite key. The
 * named queries read rights by element, by right and by subject kind, and delete them by element
 * or by domain.
 */
package de.vw.exam.server.data.design.po.authorization;

import de.vw.exam.server.data.design.po.types.IdUserElementRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A right that a user, group or circle holds on an element. Its named queries take rights as the
 * one-letter literals of the authRight column (:rightKind) and a subject kind as the discriminator
 * of XmAuthUser (:discr).
 */
@Entity
@Table(name = "XmAuthRelUser2Element")
@NamedQueries({
    // byElementAndRightAndSubjType joins each right to the subject row with the same id and keeps
    // only subjects whose discriminator equals :discr, for example 'C' for circles.
    // deleteInDomains binds the same :domainId list twice, so it removes the rights on the domains
    // themselves and on every element whose domainId is in the list.
    @NamedQuery(name = "XmAuthRelUser2ElementPO.byElementId",
            query = "FROM XmAuthRelUser2ElementPO r WHERE r.id.elementId = :elementId"),
    @NamedQuery(name = "XmAuthRelUser2ElementPO.byElementAndRight",
            query = "FROM XmAuthRelUser2ElementPO r WHERE r.id.elementId = :elementId AND r.id.authority IN (:rightKind)"),
    @NamedQuery(name = "XmAuthRelUser2ElementPO.byElementAndRightAndSubjType",
            query = "SELECT r FROM XmAuthRelUser2ElementPO r, XmAuthUserGroupOrCirclePO s WHERE r.id.elementId ="
                    + " :elementId AND r.id.authority IN (:rightKind) AND s.id = r.id.userOrGroupId AND s.kind = :discr"),
    @NamedQuery(name = "XmAuthRelUser2ElementPO.deleteByElementIds",
            query = "DELETE FROM XmAuthRelUser2ElementPO r WHERE r.id.elementId IN (:elementId)"),
    @NamedQuery(name = "XmAuthRelUser2ElementPO.deleteInDomains",
            query = "DELETE FROM XmAuthRelUser2ElementPO r WHERE r.id.elementId IN (:domainId) OR r.id.elementId IN"
                    + " (SELECT e.id FROM XmElementPO e WHERE e.domainId IN (:domainId))") })
public class XmAuthRelUser2ElementPO {
    @EmbeddedId
    private IdUserElementRelation id;

    public XmAuthRelUser2ElementPO() {
    }

    public XmAuthRelUser2ElementPO(IdUserElementRelation id) {
        this.id = id;
    }

    public IdUserElementRelation getId() {
        return id;
    }
}
