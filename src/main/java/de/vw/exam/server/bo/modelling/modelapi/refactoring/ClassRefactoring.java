/*
 * Hands out ordinals for new children of a class in steps of 100 and remembers the last one per
 * class id, so children added one after another in a single run get distinct values.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.HashMap;
import java.util.Map;

/**
 * Performs refactorings on composite classes.
 */
public class ClassRefactoring {

    private final IModelElement modelElement;

    public ClassRefactoring(IModelElement modelElement) {
        this.modelElement = modelElement;
    }

    private Map<Long, Integer> maxOrdinalMap = new HashMap<Long, Integer>();

    /**
     * The first call for a class takes the highest ordinal among its existing children of
     * childKind (0 if there are none) and adds 100; children at 100 and 250 give 350, and later
     * calls skip the lookup and return 450, 550 and so on. The cache key is the class id alone, so
     * another childKind for that class continues from the cached value.
     */
    public int getNextOrdinal(Long classId, ElementKind childKind) {

        int maxOrdinal = 0;

        Integer ord = maxOrdinalMap.get(classId);

        if (ord != null) {
            maxOrdinal = ord;
        } else {
            Map<Long, XmElementDetailPO> children = modelElement.findElementDetailPOChildren(classId, childKind.getSingleton());
            for (XmElementDetailPO po : children.values()) {
                int ordinal = ((IOrderedByOrdinal) po).getOrdinal();
                if (ordinal > maxOrdinal) {
                    maxOrdinal = ordinal;
                }
            }
        }
        maxOrdinal += 100;
        maxOrdinalMap.put(classId, maxOrdinal);
        return maxOrdinal;
    }
}
