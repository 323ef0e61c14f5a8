/*
 * Maps every row of XmAuthUser to one class hierarchy, chosen by the kind column: this base class
 * stands for groups, and subclasses stand for users and circles. The kind flags are fixed per
 * class. Group membership is kept as a set of member ids in a side table.
 */
package de.vw.exam.server.data.design.po.authorization;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A user, a group of users ('G') or a circle of users ('C'); all kept in one table. A group or
 * circle lists its members (users or groups) in XmAuthRelUser2Group; a user with unlimitedRights
 * passes every rights check.
 */
@Entity
@Table(name = "XmAuthUser")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "kind", discriminatorType = DiscriminatorType.CHAR)
@DiscriminatorValue("G")
@NamedQueries({
    // Returns only the groups that list one of the ids directly; to find groups of groups, call it
    // again with the ids it returned.
    @NamedQuery(name = "XmAuthUserGroupOrCirclePO.groupIdsByMemberId",
            query = "SELECT g.id FROM XmAuthUserGroupOrCirclePO g JOIN g.memberIds m WHERE m IN (:memberId)") })
public class XmAuthUserGroupOrCirclePO {
    @Id
    private int id;
    private String name;
    private String domain;
    /** 'U' for a user, 'G' for a group, 'C' for a circle. */
    @Column(name = "kind", insertable = false, updatable = false)
    private char kind;
    // Boxed so that a null column can be read; null counts as having no unlimited rights.
    private Boolean unlimitedRights;
    @ElementCollection
    @CollectionTable(name = "XmAuthRelUser2Group", joinColumns = @JoinColumn(name = "groupId"))
    @Column(name = "memberId")
    private Set<Integer> memberIds = new HashSet<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    // The base class answers group because its own discriminator is 'G'; the subclasses override
    // all three flags.
    public boolean isUserGroup() {
        return true;
    }

    public boolean isUserCircle() {
        return false;
    }

    /** @return whether the subject passes every rights check */
    public boolean hasUnlimitedRights() {
        return Boolean.TRUE.equals(unlimitedRights);
    }

    /** @return the ids of the direct members of a group or circle */
    public Set<Integer> getMemberIds() {
        // Returns the field itself, not a copy, so changes made through it change the mapped
        // members.
        return memberIds;
    }
}
