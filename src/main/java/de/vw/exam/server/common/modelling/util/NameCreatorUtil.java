/*
 * Derives a name that is absent from a given collection of names by numbering the stem of the
 * wanted name, testing candidates only with contains.
 */
package de.vw.exam.server.common.modelling.util;

import java.util.Collection;

/**
 * Finds names that are not taken yet.
 */
public final class NameCreatorUtil {
    private NameCreatorUtil() {
    }

    /**
     * @return the wanted name if no existing name equals it; otherwise the wanted name without its
     *         trailing digits, followed by the smallest number from 1 on that gives a free name,
     *         e.g. "value" with "value" and "value1" taken gives "value2"
     */
    public static String calculateFreeName(String wantedName, Collection<String> existingNames) {
        if (!existingNames.contains(wantedName)) {
            return wantedName;
        }
        int end = wantedName.length();
        // All trailing digits are stripped, so "v12" with "v12" and "v1" taken yields "v2", not
        // "v13"; a name of digits only, like "42", leaves an empty stem and gives "1".
        while (end > 0 && Character.isDigit(wantedName.charAt(end - 1))) {
            end--;
        }
        String base = wantedName.substring(0, end);
        // The counter is a long and the loop has no bound: it ends at the first free candidate,
        // which a finite collection always leaves.
        for (long number = 1;; number++) {
            String candidate = base + number;
            if (!existingNames.contains(candidate)) {
                return candidate;
            }
        }
    }
}
