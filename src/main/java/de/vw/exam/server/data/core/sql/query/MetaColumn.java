/*
 * Checks and holds the alias-qualified SQL text of one or more columns as an immutable list, which
 * SQLBuilder reads part by part and prints with toString.
 */
package de.vw.exam.server.data.core.sql.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A column, or a fixed group of columns such as a composite key, as SQL text qualified by its
 * table alias. {@link SQLBuilder} renders a group as a list, a row value or pairwise comparisons.
 */
public final class MetaColumn {
    private final List<String> parts;

    /**
     * @param parts the alias-qualified SQL text of each column, at least one
     */
    public MetaColumn(String... parts) {
        // A null or empty array and any blank part are rejected here, so every MetaColumn has at
        // least one usable part.
        if (parts == null || parts.length == 0) {
            throw new IllegalArgumentException("A column needs at least one part");
        }
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) {
                throw new IllegalArgumentException("A column part must not be empty");
            }
        }
        // The array is cloned first, so later changes to the caller's array do not reach this
        // column.
        this.parts = Collections.unmodifiableList(Arrays.asList(parts.clone()));
    }

    /** The SQL text of each column in this group, in order. */
    public List<String> parts() {
        return parts;
    }

    /** The columns as a comma separated list. */
    @Override
    public String toString() {
        // Used for select and order-by lists; e.g. the parts "t.a" and "t.b" print as "t.a, t.b".
        return String.join(", ", parts);
    }
}
