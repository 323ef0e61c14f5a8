/*
 * Compares persistent objects by ordinal in ascending order, shared through the single INSTANCE
 * because it holds no state.
 */
package de.vw.exam.server.data.design.compare;

import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;

import java.util.Comparator;

/**
 * Orders persistent objects by their ordinal, the lowest first.
 */
public final class CompareByOrdinal implements Comparator<IOrderedByOrdinal> {
    public static final CompareByOrdinal INSTANCE = new CompareByOrdinal();

    private CompareByOrdinal() {
    }

    @Override
    public int compare(IOrderedByOrdinal o1, IOrderedByOrdinal o2) {
        // Integer.compare is used because subtracting the ordinals would overflow when they lie
        // far apart, such as Integer.MIN_VALUE and 1.
        return Integer.compare(o1.getOrdinal(), o2.getOrdinal());
    }
}
