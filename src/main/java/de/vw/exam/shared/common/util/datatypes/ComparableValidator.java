/*
 * Tests a value against the ranges in order and accepts it at the first range that contains it;
 * toString shows the setting name and the ranges for messages.
 */
package de.vw.exam.shared.common.util.datatypes;

import java.util.Arrays;

/**
 * Validates the value of a named setting: it is valid when one of the ranges contains it.
 */
public class ComparableValidator<T extends Comparable<T>> {
    private final String name;
    private final Range<T>[] ranges;

    @SafeVarargs
    public ComparableValidator(String name, Range<T>... ranges) {
        this.name = name;
        this.ranges = ranges;
    }

    public boolean isValid(T value) {
        // Null is never valid, and this check keeps null away from the compareTo calls in
        // Range.contains; with no ranges at all, every value is invalid.
        if (value == null) {
            return false;
        }
        for (Range<T> range : ranges) {
            if (range.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name + " in " + Arrays.toString(ranges);
    }
}
