/*
 * Converts the five picker kinds between ordinal values, one-letter codes and names for the EMF
 * Enumerator interface. The code and the ordinal are independent: "R" maps to LATEST_READONLY at
 * value 2, and "B" to RELEASE_BASELINE at value 3. Both lookups return null for unknown input.
 */
package de.vw.exam.shared.ws1.basetypes;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kinds of version pickers. The literal is the one-letter code that the pickerKind column
 * holds.
 */
public enum VersionPickerKind implements Enumerator {
    /** The latest version of each element of a branch, the one that is edited. */
    LATEST("L"),
    /** The latest published version of each element of a branch. */
    LATEST_PUBLISHED("P"),
    /** The latest version of each element of a branch, for reading only. */
    LATEST_READONLY("R"),
    /** The versions frozen by a release baseline. */
    RELEASE_BASELINE("B"),
    /** Elements that are not versioned, such as test campaigns. */
    NON_VERSIONED("N");

    private static final VersionPickerKind[] VALUES_ARRAY = values();

    private final String literal;

    VersionPickerKind(String literal) {
        this.literal = literal;
    }

    /** @return the kind with the given value, or null for an unknown value */
    public static VersionPickerKind get(int value) {
        // The bounds are 0 to 4; e.g. 4 gives NON_VERSIONED and 5 gives null.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    /** @return the kind with the given one-letter code, or null for an unknown code */
    public static VersionPickerKind get(String literal) {
        // Codes are compared exactly with the stored letter, so null or a lowercase letter returns
        // null.
        for (VersionPickerKind kind : VALUES_ARRAY) {
            if (kind.literal.equals(literal)) {
                return kind;
            }
        }
        return null;
    }

    /** @return a new modifiable set that holds only this kind */
    public Set<VersionPickerKind> getSingleton() {
        // A new modifiable EnumSet on each call; adding kinds to it changes no shared state.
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
