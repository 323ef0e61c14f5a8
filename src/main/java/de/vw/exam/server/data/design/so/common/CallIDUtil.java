/*
 * Joins a UUID and a remainder into a call id with a fixed separator.
 */
package de.vw.exam.server.data.design.so.common;

/**
 * Builds the call ids of the calls in a test composition: the UUID of an element, "_" and the rest,
 * e.g. "0f3c..._3". A call id is split at the "_" into these two parts.
 */
public final class CallIDUtil {
    /** Separates the UUID from the rest of a call id. */
    public static final String SEPARATOR = "_";

    private CallIDUtil() {
    }

    /**
     * @param uuid the UUID of the element the call id starts with
     * @param rest the part after the UUID
     * @return the call id of the two parts
     */
    public static String getCallId(String uuid, String rest) {
        // Plain concatenation, e.g. "abc" and "3" give "abc_3"; a null part becomes the text
        // "null".
        return uuid + SEPARATOR + rest;
    }
}
