/*
 * Describes XmElmtOperation: the implementation columns inherited from MetaImplementation, plus
 * the serialized column exposed as argsSer.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;

/**
 * The operation detail table XmElmtOperation. Its implementation text is the Python body or the
 * serialized diagram, as implementedAs tells.
 */
public class MetaXmOperation extends MetaImplementation {
    private final MetaColumn argsSer;

    public MetaXmOperation(String alias) {
        super("XmElmtOperation", alias);
        this.argsSer = column("serialized");
    }

    /** The serialized operation with its arguments. */
    public MetaColumn argsSer() {
        return argsSer;
    }
}
