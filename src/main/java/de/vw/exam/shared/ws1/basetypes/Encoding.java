/*
 * Links the three supported charsets to their names in both directions: get(int) takes the ordinal
 * value and get(String) the exact charset name, and each returns null when nothing matches.
 */
package de.vw.exam.shared.ws1.basetypes;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The encodings of generated Python files that a version configuration can set. The literal is
 * the name of the charset, as the configuration's properties hold it.
 */
public enum Encoding implements Enumerator {
    UTF_8("UTF-8"),
    ISO_8859_1("ISO-8859-1"),
    WINDOWS_1252("windows-1252");

    private static final Encoding[] VALUES_ARRAY = values();

    private final String literal;

    Encoding(String literal) {
        this.literal = literal;
    }

    /** @return the encoding with the given value, or null for an unknown value */
    public static Encoding get(int value) {
        // The value is the ordinal: 0 is UTF_8, 1 ISO_8859_1, 2 WINDOWS_1252.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    /** @return the encoding with the given charset name, or null for an unknown name */
    public static Encoding get(String literal) {
        // Matching is exact and case-sensitive, so "utf-8" gives null, and so does null.
        for (Encoding encoding : VALUES_ARRAY) {
            if (encoding.literal.equals(literal)) {
                return encoding;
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
