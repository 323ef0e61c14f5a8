/*
 * Stateless comparator that orders elements by the ordinal of their loaded detail, so the single
 * shared INSTANCE serves every caller.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;

import java.util.Comparator;

/**
 * Orders elements by the ordinal of their detail. The elements must have their detail loaded, and
 * the details must be ordered by ordinal (else a {@link ClassCastException} is thrown).
 */
public class CompareElementByOrdinal implements Comparator<IElement> {
    /** Same for everybody */
    public static final CompareElementByOrdinal INSTANCE = new CompareElementByOrdinal();

    @Override
    public int compare(IElement o1, IElement o2) {
        // getDetail throws when the detail was not loaded, before the cast is reached.
        int ordinal1 = ((IOrderedByOrdinal) o1.getDetail()).getOrdinal();
        int ordinal2 = ((IOrderedByOrdinal) o2.getDetail()).getOrdinal();
        // Integer.compare rather than subtraction, so ordinals far apart cannot overflow the
        // result.
        return Integer.compare(ordinal1, ordinal2);
    }
}
