/*
 * Adds the implementedAs and implementationSerialized columns to a versioned detail table.
 * ExamQueryCatalog uses it directly for test sequences, and through subclasses for cases and
 * operations.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;

/**
 * A detail table of elements that carry an implementation: how they are implemented and the
 * serialized implementation.
 */
public class MetaImplementation extends MetaIdObjBranchVersion {
    private final MetaColumn implAs;
    private final MetaColumn implSer;

    public MetaImplementation(String tableName, String alias) {
        super(tableName, alias);
        this.implAs = column("implementedAs");
        this.implSer = column("implementationSerialized");
    }

    /** How the element is implemented (XmImplementedAsKind value). */
    public MetaColumn implAs() {
        return implAs;
    }

    /** The serialized implementation, as text to match patterns against. */
    public MetaColumn implSer() {
        return implSer;
    }
}
