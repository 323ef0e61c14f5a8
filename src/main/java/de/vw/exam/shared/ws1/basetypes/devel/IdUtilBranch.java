/*
 * Branch ids are plain ints that pass through boxed unchanged; only the XML form differs, by the
 * "B" prefix.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

/**
 * Converts branch and version ids between their API forms and the forms the persistent objects
 * and the XML texts use. An XML branch id is "B" followed by the decimal id.
 */
public final class IdUtilBranch {
    private static final String XML_PREFIX = "B";

    private IdUtilBranch() {
    }

    /** @return the id as the persistent objects hold it */
    public static Integer asPO(int id) {
        return Integer.valueOf(id);
    }

    /** @return the XML id of the branch, e.g. "B3" */
    public static String asXML(int id) {
        // A negative id keeps its sign after the prefix, so -3 gives "B-3".
        return XML_PREFIX + id;
    }

    /** @return the XML id of the branch, or null for null */
    public static String asXML(Integer id) {
        return id == null ? null : asXML(id.intValue());
    }
}
