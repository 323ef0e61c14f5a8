/*
 * Describes one table for native SQL: its name, its alias, and columns qualified by that alias. It
 * also holds the element id and the three-column version key that joins the table to other
 * versioned tables. Subclasses add their own columns by calling column in their constructors,
 * after super has set the alias that qualify reads.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;
import de.vw.exam.server.data.core.sql.query.SQLBuilder;

/**
 * A table with an alias whose rows are keyed by an element version: element id, branch id and
 * version id.
 */
public abstract class MetaIdObjBranchVersion implements SQLBuilder.Table {
    private final String tableName;
    private final String alias;
    private final MetaColumn elementId;
    private final MetaColumn idObjBranchVersion;

    protected MetaIdObjBranchVersion(String tableName, String alias) {
        // Default key column names, as the version and detail tables use them; the relation table
        // passes its from-side names instead.
        this(tableName, alias, "elementId", "branchId", "versionId");
    }

    protected MetaIdObjBranchVersion(String tableName, String alias, String elementIdColumn,
            String branchIdColumn, String versionIdColumn) {
        this.tableName = tableName;
        this.alias = alias;
        // The alias must already be assigned here, since column and qualify read it.
        this.elementId = column(elementIdColumn);
        // One MetaColumn over three qualified names for comparing whole keys. For example, alias
        // ev gives ev.elementId, ev.branchId and ev.versionId.
        this.idObjBranchVersion = new MetaColumn(qualify(elementIdColumn), qualify(branchIdColumn),
                qualify(versionIdColumn));
    }

    @Override
    public String tableName() {
        return tableName;
    }

    @Override
    public String alias() {
        return alias;
    }

    /** The element id. */
    public MetaColumn elementId() {
        return elementId;
    }

    /** The key triple: element id, branch id, version id. */
    public MetaColumn idObjBranchVersion() {
        return idObjBranchVersion;
    }

    /** A column of this table, qualified by the alias. */
    protected final MetaColumn column(String columnName) {
        return new MetaColumn(qualify(columnName));
    }

    /** The column name qualified by the alias. */
    protected final String qualify(String columnName) {
        return alias + "." + columnName;
    }
}
