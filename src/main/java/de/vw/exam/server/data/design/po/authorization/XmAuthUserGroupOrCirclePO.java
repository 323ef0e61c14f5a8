package de.vw.exam.server.data.design.po.authorization;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * A user, a group of users ('G') or a circle of users ('C'); all kept in one table.
 */
@Entity
@Table(name = "XmAuthUser")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "kind", discriminatorType = DiscriminatorType.CHAR)
@DiscriminatorValue("G")
public class XmAuthUserGroupOrCirclePO {
    @Id
    private long id;
    private String name;
    private String domain;
    /** Whether a group ('G') is a circle of users. */
    private boolean circle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isUser() {
        return false;
    }

    public boolean isUserGroup() {
        return !circle;
    }

    public boolean isUserCircle() {
        return circle;
    }
}
