/*
 * Describes XmElmtOperationDecl: the default version key plus the serialized column exposed as
 * argsSer, with no implementation columns.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;

/**
 * The operation declaration detail table XmElmtOperationDecl.
 */
public class MetaXmOperationDecl extends MetaIdObjBranchVersion {
    private final MetaColumn argsSer;

    public MetaXmOperationDecl(String alias) {
        super("XmElmtOperationDecl", alias);
        this.argsSer = column("serialized");
    }

    /** The serialized operation declaration with its arguments. */
    public MetaColumn argsSer() {
        return argsSer;
    }
}
