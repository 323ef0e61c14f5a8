/*
 * Holds SHORT_LENGTH, computed once from Short.MIN_VALUE so that it counts the minus sign: 6
 * characters.
 */
package de.vw.exam.shared.common.util;

/**
 * Facts about numbers.
 */
public final class NumberUtil {
    /** The longest decimal text of a short, including the sign: the length of "-32768". */
    public static final int SHORT_LENGTH = String.valueOf(Short.MIN_VALUE).length();

    private NumberUtil() {
    }
}
