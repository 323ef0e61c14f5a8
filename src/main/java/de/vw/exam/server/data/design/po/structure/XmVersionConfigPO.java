/*
 * Maps XmVersionConfig rows and carries the named queries that select configurations by kind, by
 * access rows, by name or uuid, by age, and by the pickers their lines hold. The kind is stored as
 * a single Character and turned into a VersionConfigKind on read, while properties is kept in a
 * text column. Several queries return ids or (key, id) pairs instead of entities, so callers can
 * resolve many keys without loading whole rows.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A version configuration: a model configuration that users work in, or a release configuration
 * that freezes the pickers of a release of a test suite (elementId). configKind holds the literal
 * of its {@link VersionConfigKind}; a configuration that is not deletable is kept by the cleaners
 * and refused by deletion.
 */
@Entity
@NamedQueries({
    // The access queries join XmAuthRelUser2ElementPO rows whose element id is the config id.
    // byAllowedSubjectId joins that table twice, so a config needs a row for a subject in
    // subjectIds and another, possibly the same, for one in allowedSubjectIds.
    // byConfigKindAndCreationDate keeps only rows created before the bound whose deletable is null
    // or true: with a bound of 200, a config created at 100 with deletable null is returned and
    // one with deletable false is not. The id.* queries read only the line table, and boolConst
    // lets one query select either writable or read-only lines.
    @NamedQuery(name = "XmVersionConfigPO.allReleaseConfigs",
            query = "FROM XmVersionConfigPO c WHERE c.configKind = 'R' ORDER BY c.id"),
    @NamedQuery(name = "XmVersionConfigPO.releaseConfigsBySuiteId",
            query = "FROM XmVersionConfigPO c WHERE c.configKind = 'R' AND c.elementId = :elementId ORDER BY c.id"),
    @NamedQuery(name = "XmVersionConfigPO.bySubjectId",
            query = "SELECT DISTINCT c FROM XmVersionConfigPO c, XmAuthRelUser2ElementPO r WHERE r.id.elementId = c.id"
                    + " AND r.id.userOrGroupId IN (:subjectIds)"),
    @NamedQuery(name = "XmVersionConfigPO.byAllowedSubjectId",
            query = "SELECT DISTINCT c FROM XmVersionConfigPO c, XmAuthRelUser2ElementPO r, XmAuthRelUser2ElementPO a"
                    + " WHERE r.id.elementId = c.id AND r.id.userOrGroupId IN (:subjectIds) AND a.id.elementId = c.id AND"
                    + " a.id.userOrGroupId IN (:allowedSubjectIds)"),
    @NamedQuery(name = "XmVersionConfigPO.manageableIdsBySubjectId",
            query = "SELECT DISTINCT c.id FROM XmVersionConfigPO c, XmAuthRelUser2ElementPO r WHERE r.id.elementId = c.id"
                    + " AND r.id.userOrGroupId IN (:subjectIds) AND r.id.authority = 'A'"),
    @NamedQuery(name = "XmVersionConfigPO.byConfigKindAndCreationDate",
            query = "FROM XmVersionConfigPO c WHERE c.configKind IN (:versionConfigKind) AND c.creationDate < :creationDate"
                    + " AND (c.deletable IS NULL OR c.deletable = TRUE) ORDER BY c.id"),
    @NamedQuery(name = "XmVersionConfigPO.byLastWriteBy",
            query = "SELECT c.id FROM XmVersionConfigPO c WHERE c.lastWriteBy = :lastWriteBy"),
    @NamedQuery(name = "XmVersionConfigPO.byName",
            query = "SELECT c.name, c.id FROM XmVersionConfigPO c WHERE c.name IN (:name)"),
    @NamedQuery(name = "XmVersionConfigPO.byUUID",
            query = "SELECT c.uuid, c.id FROM XmVersionConfigPO c WHERE c.uuid IN (:id)"),
    @NamedQuery(name = "XmVersionConfigPO.idsByConfigKind",
            query = "SELECT c.id FROM XmVersionConfigPO c WHERE c.configKind IN (:versionConfigKind)"),
    @NamedQuery(name = "XmVersionConfigPO.byPickerId",
            query = "SELECT DISTINCT c FROM XmVersionConfigPO c, XmVersionConfigLinePO l WHERE l.id.configId = c.id AND"
                    + " l.pickerId IN (:pickerId)"),
    @NamedQuery(name = "XmVersionConfigPO.byWritablePickerId",
            query = "SELECT DISTINCT c FROM XmVersionConfigPO c, XmVersionConfigLinePO l WHERE l.id.configId = c.id AND"
                    + " l.pickerId IN (:pickerId) AND l.writable = :boolConst"),
    @NamedQuery(name = "XmVersionConfigPO.id.byPickerId",
            query = "SELECT DISTINCT l.id.configId FROM XmVersionConfigLinePO l WHERE l.pickerId IN (:pickerId)"),
    @NamedQuery(name = "XmVersionConfigPO.id.byWritablePickerId",
            query = "SELECT DISTINCT l.id.configId FROM XmVersionConfigLinePO l WHERE l.pickerId IN (:pickerId) AND"
                    + " l.writable = :boolConst") })
@Table(name = "XmVersionConfig")
public class XmVersionConfigPO {
    @Id
    private long id;
    private String name;
    private String uuid;
    private Character configKind;
    /** The test suite a release configuration releases, if any. */
    private Long elementId;
    // Boxed so it can be null; the creation-date query treats null like true, while setDeletable
    // can only store true or false.
    private Boolean deletable;
    // Compared with < in the creation-date query; a row with null here never matches, since an SQL
    // comparison with null is not true.
    private Long creationDate;
    private Long lastWriteDate;
    private String lastWriteBy;
    /** The VersionConfigPropertiesSO, as XML text. */
    @Column(columnDefinition = "text")
    private String properties;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    /** @return the kind, or null when none is stored */
    public VersionConfigKind getConfigKind() {
        // For example, a stored 'R' becomes the string "R" and is looked up with
        // VersionConfigKind.get.
        return configKind == null ? null : VersionConfigKind.get(String.valueOf(configKind));
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
