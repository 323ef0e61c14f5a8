/*
 * Maps each specification state to its ordinal value and to the English text stored for it, with
 * lookups in both directions for the EMF Enumerator interface that answer null when nothing
 * matches.
 */
package de.vw.exam.shared.ws1.basetypes;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The specification state of a test case. The literal is the English text that the testCaseState
 * column holds; a new test case starts as "not yet specified".
 */
public enum TestCaseState implements Enumerator {
    /** The test case is not yet specified. */
    NOT_YET_SPECIFIED("not yet specified"),
    /** The test case is specified. */
    SPECIFIED("specified"),
    /** The specification of the test case is released. */
    RELEASED("released");

    private static final TestCaseState[] VALUES_ARRAY = values();

    private final String literal;

    TestCaseState(String literal) {
        this.literal = literal;
    }

    /** @return the state with the given value, or null for an unknown value */
    public static TestCaseState get(int value) {
        // 0 is NOT_YET_SPECIFIED and 2 is RELEASED; anything outside 0 to 2 gives null.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    /** @return the state with the given text, or null for an unknown text */
    public static TestCaseState get(String literal) {
        // Texts must match exactly, spaces and case included: "not yet specified" works, while
        // "Not Yet Specified" gives null, as does null.
        for (TestCaseState state : VALUES_ARRAY) {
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
