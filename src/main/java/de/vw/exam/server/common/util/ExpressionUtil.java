/*
 * Extracts the element id from a default value that consists of exactly one typed link, splitting
 * the text with TextWithLinksUtil and checking the id with IdUtil.
 */
package de.vw.exam.server.common.util;

import java.util.List;

import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

/**
 * Reads expressions such as the default values of attributes and parameters, texts with links to
 * model elements.
 */
public final class ExpressionUtil {
    private ExpressionUtil() {
    }

    /**
     * A default value names an enum literal when it is a single link to an element, with nothing
     * but white space around it, e.g. "@4711@".
     *
     * @return the XML id of the element the default value names, or null if it names none
     */
    public static String getLiteralIdFromDefaultValue(String defaultValue) {
        if (defaultValue == null) {
            return null;
        }
        // Trimming first lets surrounding white space pass, since the split must yield empty text
        // before and after the link.
        List<String> parts = TextWithLinksUtil.splitPythonCodeAtTypedIds(defaultValue.trim());
        // Anything other than text, id, text with both texts empty (no link, several links, or
        // extra text) gives null.
        if (parts.size() != 3 || !parts.get(0).isEmpty() || !parts.get(2).isEmpty()) {
            return null;
        }
        String xmlId = parts.get(1);
        // A linked id that is not a persistent-object id also gives null.
        return IdUtil.isPOId(xmlId) ? xmlId : null;
    }
}
