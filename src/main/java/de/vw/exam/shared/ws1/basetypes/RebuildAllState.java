/*
 * Converts the rebuild states between ordinal values, one-letter codes and names for the EMF
 * Enumerator interface. NONE is an alias, not a fifth constant, so VALUES, the ordinals and the
 * code lookup cover four states only. Lookups by value or by code return null for unknown input
 * rather than throwing.
 */
package de.vw.exam.shared.ws1.basetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The state of a request to rebuild all artifacts of a sub-generator for a configuration or
 * picker. The literal is the one-letter code that the rebuildAll column holds.
 */
public enum RebuildAllState implements Enumerator {
    /** Nothing to do. */
    NOT_REQUIRED("N"),
    /** A rebuild is requested and waits to be processed. */
    REQUIRED("R"),
    /** The rebuild is being processed. */
    PROCESSING("P"),
    /** A rebuild was requested again while one was processing; it starts over when that ends. */
    RESTARTING("S");

    /** Nothing to do; the same constant as {@link #NOT_REQUIRED}. */
    public static final RebuildAllState NONE = NOT_REQUIRED;

    /** All states, in the order of their values. */
    public static final List<RebuildAllState> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final String literal;

    RebuildAllState(String literal) {
        this.literal = literal;
    }

    /** @return the state with the given value, or null for an unknown value */
    public static RebuildAllState get(int value) {
        // E.g. 3 gives RESTARTING and 4 gives null; the bounds test keeps List.get from throwing.
        return value >= 0 && value < VALUES.size() ? VALUES.get(value) : null;
    }

    /** @return the state with the given one-letter code, or null for an unknown code */
    public static RebuildAllState get(String literal) {
        // Codes are compared exactly, so "S" finds RESTARTING, while "s", null or a longer text
        // finds nothing.
        for (RebuildAllState state : VALUES) {
            if (state.literal.equals(literal)) {
                return state;
            }
        }
        return null;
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
