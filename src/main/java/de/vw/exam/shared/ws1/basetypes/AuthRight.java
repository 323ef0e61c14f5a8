/*
 * Maps each right between its ordinal value and its one-letter code through the EMF Enumerator
 * interface, with lookups in both directions that answer null for anything unknown.
 */
package de.vw.exam.shared.ws1.basetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The rights a user, group or circle holds on an element. The literal is the one-letter code that
 * the authRight column of XmAuthRelUser2Element holds.
 */
public enum AuthRight implements Enumerator {
    /** The element is shown. */
    VISIBLE("V"),
    /** The element's content can be read. */
    READABLE("R"),
    /** The element can be changed. */
    WRITABLE("W"),
    /** The rights on the element can be administered. */
    ADMIN("A");

    /** All rights, in the order of their values. */
    public static final List<AuthRight> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final String literal;

    AuthRight(String literal) {
        this.literal = literal;
    }

    /** @return the right with the given value, or null for an unknown value */
    public static AuthRight get(int value) {
        // The value is the ordinal, so reordering the constants changes what each value maps to;
        // e.g. 2 gives WRITABLE, while 4 or -1 gives null.
        return value >= 0 && value < VALUES.size() ? VALUES.get(value) : null;
    }

    /** @return the right with the given one-letter code, or null for an unknown code */
    public static AuthRight get(String literal) {
        // A linear scan calling literal.equals on the argument, so a null or lowercase code finds
        // nothing; e.g. "A" gives ADMIN.
        for (AuthRight right : VALUES) {
            if (right.literal.equals(literal)) {
                return right;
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
