/*
 * Decides whether a name can be an identifier in generated Python. The name is split at its links,
 * each link is replaced by an underscore, and the joined text must match the identifier pattern
 * without being a word listed in WORDS.
 */
package de.vw.exam.shared.common.python;

import de.vw.exam.shared.common.util.TextWithLinksUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Rules for the names that generated Python code uses.
 */
public final class PythonUtil {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private PythonUtil() {
    }

    /**
     * @return whether the name can be a Python identifier: ASCII letters, digits and underscores,
     *         not starting with a digit, and no reserved word. A link in the name (to a placeholder,
     *         whose value the generator puts in) counts as a part of an identifier.
     */
    public static boolean isPythonConformName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        // The loop below keeps even-indexed parts as text and treats odd-indexed parts as links.
        List<String> parts = TextWithLinksUtil.splitPythonCodeAtTypedIds(name);
        StringBuilder identifier = new StringBuilder(name.length());
        for (int i = 0; i < parts.size(); i++) {
            // Because a link becomes "_", a link may begin a name or stand between digits. For
            // example, "a", a link and "b" join to "a_b", which is valid.
            identifier.append(i % 2 == 0 ? parts.get(i) : "_");
        }
        String plain = identifier.toString();
        // Reserved words match case-sensitively, so "print" fails but "Print" passes.
        return IDENTIFIER.matcher(plain).matches() && WORDS.get(plain) == null;
    }
}
