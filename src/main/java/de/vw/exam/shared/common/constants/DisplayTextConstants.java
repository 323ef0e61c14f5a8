/*
 * Holds the one tag that both opens and closes a link to a model element inside user text. The
 * class cannot be instantiated.
 */
package de.vw.exam.shared.common.constants;

/**
 * Markers in the texts that users write and read. A link to a model element is the element's XML
 * id between two link tags, e.g. "@4711@".
 */
public final class DisplayTextConstants {
    /** Opens and closes a link to a model element in a text. */
    public static final String LINK_TAG_STRING = "@";

    private DisplayTextConstants() {
    }
}
