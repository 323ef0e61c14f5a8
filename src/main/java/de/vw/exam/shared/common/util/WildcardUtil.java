/*
 * Builds the regex by collecting literal characters in one buffer and flushing them as a single
 * quoted block whenever a wildcard appears, so each run of literal text is quoted once instead of
 * once per character.
 */
package de.vw.exam.shared.common.util;

import java.util.regex.Pattern;

/**
 * Converts search patterns written for SQL LIKE into regular expressions, for matching in memory
 * what the database cannot match.
 */
public final class WildcardUtil {
    private static final char ESCAPE = '\\';

    private WildcardUtil() {
    }

    /**
     * Converts a LIKE pattern into a regular expression for {@link String#matches(String)}: % stands
     * for any text, _ for any single character, a backslash makes the next character literal, and
     * everything else matches itself. E.g. "get%_x" becomes "\Qget\E.*.\Qx\E".
     *
     * @return the regular expression, or null for null
     */
    public static String quoteExceptSQLWildcards(String pattern) {
        if (pattern == null) {
            return null;
        }
        StringBuilder regex = new StringBuilder(pattern.length() + 16);
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A backslash takes the next character into the literal run, even when that character
            // is % or _, and i skips past it; e.g. "a\%b" becomes "\Qa%b\E". A backslash that ends
            // the pattern has no next character, so it falls to the last branch and matches
            // itself.
            if (c == ESCAPE && i + 1 < pattern.length()) {
                literal.append(pattern.charAt(++i));
            } else if (c == '%' || c == '_') {
                appendLiteral(regex, literal);
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        // The final flush writes the literal run that follows the last wildcard; an empty pattern
        // yields the empty regex, which matches only the empty string.
        appendLiteral(regex, literal);
        return regex.toString();
    }

    /**
     * Pattern.quote wraps the run in \Q and \E, so a dot or a parenthesis in the pattern matches
     * literally; an empty run adds nothing, and clearing the buffer lets it collect the next run.
     */
    private static void appendLiteral(StringBuilder regex, StringBuilder literal) {
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
            literal.setLength(0);
        }
    }
}
