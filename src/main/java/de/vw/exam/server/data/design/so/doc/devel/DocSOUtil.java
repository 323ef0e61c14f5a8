/*
 * Collects, as constants for text searches over stored documentation, the feature names that
 * DocMeta registers. Each value must stay equal to the name passed to addString or addContainment
 * there.
 */
package de.vw.exam.server.data.design.so.doc.devel;

/**
 * The XML names of a serialized {@link de.vw.exam.server.data.design.so.doc.DocSO}, for searches
 * in the stored text: a description is written as {@code <DOC LANG="de" TEXT="..."/>}, the
 * history as the attribute {@code HIST="..."} of the root element.
 */
public final class DocSOUtil {
    /** Element name of a description. */
    public static final String DOC = "descriptions";
    /** Attribute name of the language of a description. */
    public static final String LANG = "lang";
    /** Attribute name of the text of a description. */
    public static final String TEXT = "description";
    /** Attribute name of the history. */
    public static final String HIST = "history";

    private DocSOUtil() {
    }
}
