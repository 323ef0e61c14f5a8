/*
 * Sorts picked elements by the two parts of their ids. The singleton INSTANCE compares picker ids
 * first and element ids only on a tie, so (picker 2, element 9) sorts before (picker 3, element
 * 1).
 */
package de.vw.exam.server.data.design.po.devel;

import java.util.Comparator;

import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;

/**
 * Orders picked elements by their id: by picker id, then by element id.
 */
public final class PickedElementPOByIdComparator implements Comparator<XmVersionPickedElementPO> {
    public static final PickedElementPOByIdComparator INSTANCE = new PickedElementPOByIdComparator();

    private PickedElementPOByIdComparator() {
    }

    @Override
    public int compare(XmVersionPickedElementPO o1, XmVersionPickedElementPO o2) {
        IdPickerElementRelation id1 = o1.getId();
        IdPickerElementRelation id2 = o2.getId();
        // Long.compare gives the sign without a subtraction that could overflow; a null element or
        // id throws NullPointerException.
        int result = Long.compare(id1.getPickerId(), id2.getPickerId());
        return result != 0 ? result : Long.compare(id1.getElementId(), id2.getElementId());
    }
}
