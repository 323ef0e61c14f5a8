/*
 * Describes XmElmtVersion with the default version key and five data columns, all qualified by the
 * given alias.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;

/**
 * The element version table XmElmtVersion.
 */
public class MetaXmElmtVersion extends MetaIdObjBranchVersion {
    private final MetaColumn elementKind;
    private final MetaColumn name;
    private final MetaColumn descr;
    private final MetaColumn lastWriteDate;
    private final MetaColumn lastWriteBy;

    public MetaXmElmtVersion(String alias) {
        super("XmElmtVersion", alias);
        // These columns are built after super has set the alias, so for alias ev the name column
        // becomes ev.name.
        this.elementKind = column("elementKind");
        this.name = column("name");
        this.descr = column("descr");
        this.lastWriteDate = column("lastWriteDate");
        this.lastWriteBy = column("lastWriteBy");
    }

    /** The element kind. */
    public MetaColumn elementKind() {
        return elementKind;
    }

    /** The element name. */
    public MetaColumn name() {
        return name;
    }

    /** The serialized description (DocSO). */
    public MetaColumn descr() {
        return descr;
    }

    /** The time of the last change, in milliseconds. */
    public MetaColumn lastWriteDate() {
        return lastWriteDate;
    }

    /** The user who changed the version last. */
    public MetaColumn lastWriteBy() {
        return lastWriteBy;
    }
}
