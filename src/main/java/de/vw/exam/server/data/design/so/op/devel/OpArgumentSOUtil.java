/*
 * Keeps the XML name of the argument's name feature for text searches; it must equal the string
 * that OpMeta registers.
 */
package de.vw.exam.server.data.design.so.op.devel;

/**
 * The XML names of a serialized {@link de.vw.exam.server.data.design.so.op.OpArgumentSO}, for
 * searches in the stored text.
 */
public final class OpArgumentSOUtil {
    /** Attribute name of the argument's name. */
    public static final String NAME = "name";

    private OpArgumentSOUtil() {
    }
}
