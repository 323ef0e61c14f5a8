/*
 * Implements the diagram. Its createNextLocalId returns a numeric local id above both the stored
 * counter and every numeric local id on a lifeline or step, then stores that id as the new
 * counter.
 */
package de.vw.exam.server.data.design.so.sd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.sd.SDLifelineSO;
import de.vw.exam.server.data.design.so.sd.SDReturnSO;
import de.vw.exam.server.data.design.so.sd.SDSequenceDiagramSO;

/**
 * Implementation of {@link SDSequenceDiagramSO}: keeps the last local id it handed out.
 */
public class SDSequenceDiagramSOImpl extends SOObjectImpl implements SDSequenceDiagramSO {

    public SDSequenceDiagramSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<SDLifelineSO> getLifelines() {
        return get("lifelines");
    }

    @Override
    public SDReturnSO getRootStep() {
        return get("rootStep");
    }

    @Override
    public String createNextLocalId() {
        // Starts one above the counter, then rises above any larger number it finds. Example: with
        // counter 3 and local ids "2", "7" and "x", next goes 4, then 8, then stays 8 because "x"
        // counts as 0; 8 is stored and returned.
        int next = (Integer) get("lastLocalId") + 1;
        // eAllContents reaches every nested object, so lifelines and steps deep in the tree are
        // both checked, and any object with a localId feature counts.
        for (TreeIterator<EObject> it = eAllContents(); it.hasNext();) {
            EObject content = it.next();
            EStructuralFeature localId = content.eClass().getEStructuralFeature("localId");
            if (localId != null) {
                next = Math.max(next, parse((String) content.eGet(localId)) + 1);
            }
        }
        set("lastLocalId", next);
        return String.valueOf(next);
    }

    /**
     * A null id also ends here, since Integer.parseInt throws NumberFormatException for null, just
     * as it does for numbers outside the int range.
     */
    private static int parse(String localId) {
        try {
            return Integer.parseInt(localId);
        } catch (NumberFormatException e) {
            // a local id that is no number takes no place in the sequence
            return 0;
        }
    }
}
