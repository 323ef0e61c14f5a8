/*
 * Maps the two action scopes to their one-letter column codes and back; IdSubGenerator stores the
 * code's first character.
 */
package de.vw.exam.server.data.design.po.types;

import org.eclipse.emf.common.util.Enumerator;

/**
 * What a sub-generator action runs for: a version configuration or a version picker. The literal
 * is the one-letter code that the actionScope column holds.
 */
public enum XmActionScope implements Enumerator {
    /** The action runs for a version configuration. */
    VERSION_CONFIG("C"),
    /** The action runs for a version picker. */
    VERSION_PICKER("P");

    /**
     * Cached once, so get does not copy the array that values() returns on every call.
     */
    private static final XmActionScope[] VALUES_ARRAY = values();

    private final String literal;

    XmActionScope(String literal) {
        this.literal = literal;
    }

    /** @return the scope with the given one-letter code, or null for an unknown code */
    public static XmActionScope get(String literal) {
        // Linear search over the two constants; a null or unknown code matches nothing and yields
        // null.
        for (XmActionScope scope : VALUES_ARRAY) {
            if (scope.literal.equals(literal)) {
                return scope;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        // The value is the ordinal, so reordering the constants changes it, while the literal
        // stays the same.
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
