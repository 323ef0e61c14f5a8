/*
 * Rows with kind 'U' load as users, which are found by the pair of name and domain; the overrides
 * make isUser the only kind check that answers true.
 */
package de.vw.exam.server.data.design.po.authorization;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;

/**
 * A user, known by name and domain.
 */
@Entity
@DiscriminatorValue("U")
@NamedQuery(name = "XmAuthUserPO.byNameAndDomain",
        query = "FROM XmAuthUserPO u WHERE u.name = :name AND u.domain = :domain")
public class XmAuthUserPO extends XmAuthUserGroupOrCirclePO {
    @Override
    public boolean isUser() {
        return true;
    }

    @Override
    public boolean isUserGroup() {
        return false;
    }

    @Override
    public boolean isUserCircle() {
        return false;
    }
}
