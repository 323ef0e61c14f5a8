/*
 * Describes XmVersionRelPicker2Element. Its default key columns name the picked version, and it
 * adds the picker id and the deleted mark used to keep only entries in use.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;

/**
 * The table XmVersionRelPicker2Element: which element versions a version picker holds.
 */
public class MetaXmVersionRelPicker extends MetaIdObjBranchVersion {
    private final MetaColumn pickerId;
    private final MetaColumn isDeleted;

    public MetaXmVersionRelPicker(String alias) {
        super("XmVersionRelPicker2Element", alias);
        this.pickerId = column("pickerId");
        this.isDeleted = column("isDeleted");
    }

    /** The version picker. */
    public MetaColumn pickerId() {
        return pickerId;
    }

    /** The deleted mark, NULL unless the entry is deleted, so that "IS NULL" selects the entries in use. */
    public MetaColumn isDeleted() {
        return isDeleted;
    }
}
