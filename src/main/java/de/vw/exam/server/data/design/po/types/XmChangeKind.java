/*
 * Encodes change kinds as their ordinals and decodes them again; the name serves as both name and
 * literal.
 */
package de.vw.exam.server.data.design.po.types;

import org.eclipse.emf.common.util.Enumerator;

/**
 * What a change-log entry records of its element version. The value is what the changeKind column
 * holds.
 */
public enum XmChangeKind implements Enumerator {
    /** The element version was created. */
    CREATE,
    /** The element version or its relations were changed. */
    MODIFY,
    /** The element version was deleted. */
    DELETE;

    private static final XmChangeKind[] VALUES_ARRAY = values();

    /** @return the kind stored as the given value, or null for an unknown value */
    public static XmChangeKind get(int value) {
        // The bounds check turns any value below 0 or above 2 into null instead of throwing an
        // ArrayIndexOutOfBoundsException; for example, 1 gives MODIFY.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    @Override
    public int getValue() {
        // The stored value is the ordinal, so inserting or reordering constants changes how
        // existing rows decode.
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLiteral() {
        return name();
    }
}
