/*
 * Null-tolerant string helpers: isEmpty treats null like the empty string, and nonNull maps null
 * to the empty string so callers can append or compare without a null check.
 */
package de.vw.exam.shared.common.util;

/**
 * Helpers for strings that may be null.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** @return whether the text is null or has no characters */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** @return the text, or the empty string for null */
    public static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
