/*
 * Builds the display names of subjects from their name, domain and id, for records and the syslog.
 */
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

    /** @return how the syslog names the user: the full name and the id, e.g. {@code exam\admin (1)} */
    public static String getSyslog(XmAuthUserGroupOrCirclePO user) {
        return getFullName(user) + " (" + user.getId() + ")";
    }
}
