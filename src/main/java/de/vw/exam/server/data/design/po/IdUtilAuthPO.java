/*
 * Converts user, group and circle ids into the Integer form their POs use, either by narrowing the
 * subject's own id or by reading the user or group id held in a right's key.
 */
package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.authorization.XmAuthUserGroupOrCirclePO;

/**
 * Id conversions of users, groups and circles and of their rights: their ids in PO form are
 * {@link Integer}s.
 */
public final class IdUtilAuthPO {
    private IdUtilAuthPO() {
    }

    /**
     * @return the id of the user, group or circle in PO form
     * @throws ArithmeticException if the id does not fit in an int
     */
    public static Integer asPO(XmAuthUserGroupOrCirclePO subject) {
        // Math.toIntExact refuses to truncate: an id of 2147483648 throws instead of wrapping to a
        // negative int.
        return Integer.valueOf(Math.toIntExact(subject.getId()));
    }

    /** @return the id of the user, group or circle that holds the right, in PO form */
    public static Integer fromAsPO(XmAuthRelUser2ElementPO right) {
        return Integer.valueOf(right.getId().getUserOrGroupId());
    }
}
