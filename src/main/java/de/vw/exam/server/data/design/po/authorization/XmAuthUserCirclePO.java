/*
 * Rows with kind 'C' load as this type, and its kind checks answer circle.
 */
package de.vw.exam.server.data.design.po.authorization;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A circle of users: the users and groups that may get rights on the model domains it is assigned to.
 */
@Entity
@DiscriminatorValue("C")
public class XmAuthUserCirclePO extends XmAuthUserGroupOrCirclePO {
    @Override
    public boolean isUserGroup() {
        return false;
    }

    /**
     * Only this subclass answers true here.
     */
    @Override
    public boolean isUserCircle() {
        return true;
    }
}
