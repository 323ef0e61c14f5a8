/*
 * Turns enum constant names into display text by splitting at '_' and writing each word either
 * from the WORDS table or with its first letter kept and the rest lowercased. TestCaseState is the
 * exception and uses its own literal.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import java.util.Locale;
import java.util.Map;

/**
 * English texts of the kinds, for messages and default names: the words of the constant's name,
 * each capitalized, abbreviations written out, e.g. "Test Campaign Refers System Configuration"
 * for TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG.
 */
public final class EnumPresentationUtil {
    /**
     * Matches whole words only, so "SYS_CONFIG_INHERITANCE" becomes "System Configuration
     * Inheritance" and "PKG_SYNCCONTEXT_REFERS" becomes "Package Sync Context Refers".
     */
    private static final Map<String, String> WORDS = Map.of(
            "PKG", "Package",
            "SYS", "System",
            "CONFIG", "Configuration",
            "PARAM", "Parameter",
            "SYNCCONTEXT", "Sync Context",
            "SPEC", "Specification");

    private EnumPresentationUtil() {
    }

    /** @return the English text of the kind, or "" for null */
    public static String getEnglishText(ElementKind kind) {
        return kind == null ? "" : toText(kind.name());
    }

    /** @return the English text of the kind, or "" for null */
    public static String getEnglishText(RelationKind kind) {
        return kind == null ? "" : toText(kind.name());
    }

    /** @return the English text of the kind, or "" for null */
    public static String getEnglishText(VersionPickerKind kind) {
        return kind == null ? "" : toText(kind.name());
    }

    /** @return the English text of the state, the text its column holds, or "" for null */
    public static String getEnglishText(TestCaseState state) {
        return state == null ? "" : state.getLiteral();
    }

    private static String toText(String constantName) {
        StringBuilder text = new StringBuilder(constantName.length());
        for (String word : constantName.split("_")) {
            // Skips the empty pieces that a leading, trailing or doubled '_' produces, which keeps
            // charAt(0) from failing and avoids double spaces.
            if (word.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            String written = WORDS.get(word);
            if (written != null) {
                text.append(written);
            } else {
                // The first letter is kept as it stands, so it is not uppercased here; Locale.ROOT
                // keeps lowercasing the same under any default locale, so "LINK" always gives
                // "Link".
                text.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return text.toString();
    }
}
