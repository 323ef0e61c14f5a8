/*
 * Describes XmRelation with its from-side columns as the version key, so joins to versions match
 * relation sources; toElementId adds the target.
 */
package de.vw.exam.server.data.design.po.query;

import de.vw.exam.server.data.core.sql.query.MetaColumn;

/**
 * The relation table XmRelation, keyed by the version it starts from.
 */
public class MetaXmElementRel extends MetaIdObjBranchVersion {
    private final MetaColumn toElementId;

    public MetaXmElementRel(String alias) {
        super("XmRelation", alias, "fromElementId", "fromBranchId", "fromVersionId");
        this.toElementId = column("toElementId");
    }

    /** The element the relation points to. */
    public MetaColumn toElementId() {
        return toElementId;
    }
}
