package de.vw.exam.server.data.design.po.authorization.devel;

import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;

/**
 * Helpers for users, groups and circles.
 */
public final class UserUtil {
    private UserUtil() {
    }

    /**
     * @return the name under which the user's work is recorded: {@code <domain>\<name>} for a user
     *         with a domain, else the name
     */
    public static String getFullName(XmAuthUserGroupOrCirclePO user) {
        return user.isUser() && user.getDomain() != null ? user.getDomain() + '\\' + user.getName() : user.getName();
    }
}
