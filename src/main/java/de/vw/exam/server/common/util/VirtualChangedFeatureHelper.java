/*
 * Works on a BitSet of feature ids: the changes that the element version recorded are decoded by
 * ChangedFeatures, reduced to the relevant version features and then OR-ed into the caller's set.
 */
package de.vw.exam.server.common.util;

import java.util.BitSet;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.util.ChangedFeatures;

/**
 * Adds the virtual changes of a detail to its changed features. A detail does not record the
 * features it shares with its version (element kind, name, parent id): it delegates them to the
 * version, which records their changes. For the change log, a detail counts these as changed
 * features of its own, under the same feature ids.
 */
public final class VirtualChangedFeatureHelper {
    private VirtualChangedFeatureHelper() {
    }

    /**
     * Sets in the detail features the relevant shared features that the element's version
     * recorded as changed; leaves the set as it is for a plain element version.
     */
    public static void setVirtualChangedDetailFeatures(IElementVersionPO element, BitSet detailFeatures) {
        if (!(element instanceof XmElementDetailPO)) {
            return;
        }
        BitSet shared = ChangedFeatures.getFeatures(element.getElementVersion().getChangedFeatures());
        // Features outside the relevant ones are dropped before merging, so other version changes
        // do not show up as detail changes.
        ChangedFeatures.keepRelevantVersionFeatures(shared);
        // A union: bits already set in the detail's set stay set, and the caller's set is changed
        // in place.
        detailFeatures.or(shared);
    }
}
