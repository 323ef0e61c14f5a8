/*
 * Filters sets of changed feature ids down to those a change-log entry keeps, and renders them as
 * text through ChangedFeatureConverter. Version features are intersected with a fixed mask, while
 * detail features are kept whole or dropped whole depending on the element kind. The keep methods
 * change the given set in place; the get methods work on a clone, so the caller's set stays as it
 * was.
 */
package de.vw.exam.server.data.design.util;

import java.util.BitSet;
import java.util.Collection;

import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

/**
 * The features that element versions and details record as changed, as sets of feature ids, and
 * which of them a change-log entry keeps. Of the version, only the element kind (2), the name (4)
 * and the parent id (13) are relevant: the entry records their values before the change. Of a
 * detail, every recorded feature is relevant, for every kind that has a detail row.
 */
public final class ChangedFeatures {
    /**
     * The mask is filled once by the static block below and afterwards is only read, by and.
     */
    private static final BitSet RELEVANT_VERSION_FEATURES = new BitSet();

    static {
        RELEVANT_VERSION_FEATURES.set(XmElementVersionPO.FEATURE_ELEMENT_KIND);
        RELEVANT_VERSION_FEATURES.set(XmElementVersionPO.FEATURE_NAME);
        RELEVANT_VERSION_FEATURES.set(XmElementVersionPO.FEATURE_PARENT_ID);
    }

    private ChangedFeatures() {
    }

    /** @return the feature ids as a new set; empty for null */
    public static BitSet getFeatures(Collection<Integer> featureIds) {
        BitSet result = new BitSet();
        if (featureIds != null) {
            for (Integer id : featureIds) {
                // A null element makes intValue throw NullPointerException, and a negative id
                // makes BitSet.set throw IndexOutOfBoundsException.
                result.set(id.intValue());
            }
        }
        return result;
    }

    /** Removes from the set the version features that are not relevant. */
    public static void keepRelevantVersionFeatures(BitSet features) {
        // Intersecting with the mask keeps only its bits; for example, {1, 2, 4, 7} becomes {2,
        // 4}.
        features.and(RELEVANT_VERSION_FEATURES);
    }

    /** @return the relevant version features of the set, as the text a change-log entry stores */
    public static String getRelevantVersionFeaturesBitSet(BitSet features) {
        // The clone keeps the caller's set intact, since keepRelevantVersionFeatures changes the
        // set it is given.
        BitSet relevant = (BitSet) features.clone();
        keepRelevantVersionFeatures(relevant);
        return ChangedFeatureConverter.toString(relevant);
    }

    /** Removes from the set the detail features that are not relevant for the element kind. */
    public static void keepRelevantDetailFeatures(ElementKind kind, BitSet features) {
        // No kind, or a kind without a detail row, clears every feature; any kind in DETAIL_KINDS
        // leaves the set untouched.
        if (kind == null || !ElementKindUtil.DETAIL_KINDS.contains(kind)) {
            features.clear();
        }
    }

    /**
     * @return the detail features of the set that are relevant for the element kind, as the text a
     *         change-log entry stores
     */
    public static String getRelevantDetailFeatures(ElementKind kind, BitSet features) {
        BitSet relevant = (BitSet) features.clone();
        keepRelevantDetailFeatures(kind, relevant);
        return ChangedFeatureConverter.toString(relevant);
    }
}
