package de.vw.exam.server.data.design.po.authorization;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A session of a user; refreshedTime is when it was last used.
 */
@Entity
@Table(name = "XmSession")
public class XmSessionPO {
    @Id
    private String id;
    private long userId;
    private long refreshedTime;
}
