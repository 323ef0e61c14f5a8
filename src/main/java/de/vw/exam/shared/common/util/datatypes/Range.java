/*
 * An interval whose bounds are each inclusive or exclusive; contains compares the value with both
 * bounds, and toString renders interval notation, e.g. [1, 5) for min 1 included and max 5
 * excluded.
 */
package de.vw.exam.shared.common.util.datatypes;

/**
 * A range of comparable values; each bound is either included or excluded.
 */
public class Range<T extends Comparable<T>> {
    private final T min;
    private final boolean minIncluded;
    private final T max;
    private final boolean maxIncluded;

    public Range(T min, boolean minIncluded, T max, boolean maxIncluded) {
        this.min = min;
        this.minIncluded = minIncluded;
        this.max = max;
        this.maxIncluded = maxIncluded;
    }

    public boolean contains(T value) {
        int toMin = value.compareTo(min);
        int toMax = value.compareTo(max);
        // E.g. for (0, 10], the value 0 gives toMin 0 and fails the exclusive lower test, while 10
        // gives toMax 0 and passes the inclusive upper one.
        return (minIncluded ? toMin >= 0 : toMin > 0) && (maxIncluded ? toMax <= 0 : toMax < 0);
    }

    @Override
    public String toString() {
        return (minIncluded ? "[" : "(") + min + ", " + max + (maxIncluded ? "]" : ")");
    }
}
