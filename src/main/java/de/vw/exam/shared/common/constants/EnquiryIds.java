/*
 * String ids of the confirmation questions that a job can put to its user before going on. Each
 * constant's value equals its own field name, and the arguments that come with a question are
 * described at its constant. The private constructor keeps the class a holder of constants.
 */
package de.vw.exam.shared.common.constants;

/**
 * The questions that a job may ask its user to confirm before it goes on (see
 * IJobProgressMonitor.askUser); the arguments that come with a question are named at it.
 */
public final class EnquiryIds {
    /** Deleting the elements affects implementations that use them; argument: the number of these. */
    public static final String DELETEIMPACT = "DELETEIMPACT";
    /** The elements to move contain published elements, so they cannot keep their UUIDs. */
    public static final String CONTAINS_PUBLISHED_ELEMENTS = "CONTAINS_PUBLISHED_ELEMENTS";
    /** The elements are moved out of their model domain as copies; argument: their number. */
    public static final String MOVE_OUTSIDE_DOMAIN = "MOVE_OUTSIDE_DOMAIN";
    /** A copied test campaign loses the version configurations of its test suites. */
    public static final String COPY_CAMPAIGN_WARNING = "COPY_CAMPAIGN_WARNING";

    private EnquiryIds() {
    }
}
