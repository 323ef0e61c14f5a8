/*
 * Turns a BitSet of feature ids into comma-separated text and back, so a set survives a round
 * trip: toString writes the ids in ascending order, and fromString parses them into a fresh set.
 */
package de.vw.exam.server.data.design.util;

import java.util.BitSet;

/**
 * Converts sets of changed feature ids to and from the text a change-log entry stores: the ids in
 * ascending order, separated by commas, e.g. "2,4,13"; the empty text for no feature.
 */
public final class ChangedFeatureConverter {
    private static final char SEPARATOR = ',';

    private ChangedFeatureConverter() {
    }

    /**
     * @return the feature ids of the text, as a new set; empty for null or the empty text
     * @throws NumberFormatException if the text holds something other than feature ids
     */
    public static BitSet fromString(String features) {
        BitSet result = new BitSet();
        if (features == null || features.isEmpty()) {
            return result;
        }
        // Splitting on the comma and trimming each part accepts spaces and empty parts, so " 2,
        // ,4," gives {2, 4}. A negative id makes BitSet.set throw IndexOutOfBoundsException.
        for (String id : features.split(String.valueOf(SEPARATOR))) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                result.set(Integer.parseInt(trimmed));
            }
        }
        return result;
    }

    /** @return the feature ids of the set as text; the empty text for null or an empty set */
    public static String toString(BitSet features) {
        StringBuilder text = new StringBuilder();
        if (features != null) {
            // nextSetBit walks the set bits in ascending order and returns -1 after the last one,
            // which ends the loop. For {2, 4, 13} the loop writes "2", then ",4", then ",13".
            for (int id = features.nextSetBit(0); id >= 0; id = features.nextSetBit(id + 1)) {
                if (text.length() > 0) {
                    text.append(SEPARATOR);
                }
                text.append(id);
            }
        }
        return text.toString();
    }
}
