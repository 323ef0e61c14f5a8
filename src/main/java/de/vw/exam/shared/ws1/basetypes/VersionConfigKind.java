/*
 * Converts the two configuration kinds between ordinal values, one-letter codes and names for the
 * EMF Enumerator interface; unknown input gives null.
 */
package de.vw.exam.shared.ws1.basetypes;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kinds of version configurations. The literal is the one-letter code that the configKind
 * column holds.
 */
public enum VersionConfigKind implements Enumerator {
    /** A model configuration: the pickers a user works with. */
    MODEL_CONFIG("M"),
    /** A release configuration: the frozen pickers of a release. */
    RELEASE_CONFIG("R");

    private static final VersionConfigKind[] VALUES_ARRAY = values();

    private final String literal;

    VersionConfigKind(String literal) {
        this.literal = literal;
    }

    /** @return the kind with the given value, or null for an unknown value */
    public static VersionConfigKind get(int value) {
        // 0 is MODEL_CONFIG and 1 is RELEASE_CONFIG; every other value, negatives included, gives
        // null.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    /** @return the kind with the given one-letter code, or null for an unknown code */
    public static VersionConfigKind get(String literal) {
        // The comparison is exact: "M" and "R" match, while lowercase letters and null do not.
        for (VersionConfigKind kind : VALUES_ARRAY) {
            if (kind.literal.equals(literal)) {
                return kind;
            }
        }
        return null;
    }

    /** @return a new modifiable set that holds only this kind */
    public Set<VersionConfigKind> getSingleton() {
        // A new EnumSet on each call, so a caller may add the other kind without affecting later
        // calls.
        return EnumSet.of(this);
    }

    @Override
    public int getValue() {
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLiteral() {
        return literal;
    }
}
