/*
 * Finds, splits and rebuilds the links embedded in texts, all through the one LINK pattern, so
 * reading and writing agree on what a link is. getReferences collects the ids.
 * splitPythonCodeAtTypedIds and mergeSplittedPythonCode undo each other exactly, because appendRef
 * writes each id back between the same tag that the pattern matched around it.
 */
package de.vw.exam.shared.common.util;

import de.vw.exam.shared.common.constants.DisplayTextConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts with links to model elements, such as Python bodies, expressions and descriptions. A link
 * is an XML id between two link tags: "@4711@" for an element, "@4711:3@" for an argument,
 * "@4711_Mg@" for an artificial operation (see the XML ids of IdUtil). A link tag that does not
 * enclose such an id, e.g. a Python decorator or "@@", is plain text.
 */
public final class TextWithLinksUtil {
    private static final String TAG = DisplayTextConstants.LINK_TAG_STRING;

    /** A link; its group 1 is the typed XML id. */
    private static final Pattern LINK = Pattern.compile(
            Pattern.quote(TAG) + "(-?[0-9]+(?:_[A-Za-z0-9]+)?(?::[^@\\s]+)?)" + Pattern.quote(TAG));

    private TextWithLinksUtil() {
    }

    /**
     * @return the XML ids that the text links to, in the order of the links, repeated as often as
     *         they are linked; empty for null
     */
    public static List<String> getReferences(String text) {
        // The contains test skips the regex for a text with no tag at all; the empty list returned
        // then is immutable, while a text with tags always gets a new ArrayList.
        if (text == null || !text.contains(TAG)) {
            return Collections.emptyList();
        }
        List<String> references = new ArrayList<>();
        Matcher matcher = LINK.matcher(text);
        while (matcher.find()) {
            references.add(matcher.group(1));
        }
        return references;
    }

    /** Appends the link to the given XML id. */
    public static void appendRef(StringBuilder text, CharSequence xmlId) {
        text.append(TAG).append(xmlId).append(TAG);
    }

    /**
     * Splits a text at its links: the result alternates text and XML id, starting and ending with
     * a (possibly empty) text, so the ids are at the odd positions and the link tags are dropped.
     * Null counts as the empty text.
     */
    public static List<String> splitPythonCodeAtTypedIds(String code) {
        List<String> parts = new ArrayList<>();
        if (code == null) {
            parts.add("");
            return parts;
        }
        Matcher matcher = LINK.matcher(code);
        // textStart marks the end of the previous link, so each text part runs from there to the
        // next match; e.g. "a@1@b" splits into "a", "1", "b", and "@1@" into "", "1", "".
        int textStart = 0;
        while (matcher.find()) {
            parts.add(code.substring(textStart, matcher.start()));
            parts.add(matcher.group(1));
            textStart = matcher.end();
        }
        // The trailing text is added even when it is empty, so the list always has an odd size and
        // ends with text.
        parts.add(code.substring(textStart));
        return parts;
    }

    /**
     * Joins what {@link #splitPythonCodeAtTypedIds(String)} split: the parts at the even
     * positions as text, those at the odd positions as links.
     */
    public static String mergeSplittedPythonCode(List<String> parts) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            // An even index means text and an odd index means an id, matching the layout the split
            // produces.
            if (i % 2 == 0) {
                code.append(parts.get(i));
            } else {
                appendRef(code, parts.get(i));
            }
        }
        return code.toString();
    }
}
