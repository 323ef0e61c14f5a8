/*
 * Collects name parts from the element up and joins them from the root down into one string.
 * getObject empties the collector, so one instance can build several names in turn. The static
 * fallback relies on this to report a partial name after a build failed midway.
 */
package de.vw.exam.server.data.design.fullname;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds a full name as text: the name parts from the root down, separated by
 * {@link IFullNameFetcher#SEPARATOR}.
 */
public class FullnameStringBuilder implements IFullnameBuilder<String> {
    private static final ExamLogger LOG = ExamLogger.getLogger(FullnameStringBuilder.class);

    /** Stands for a name part that is not known. */
    private static final String UNKNOWN_PART = "?";

    private final Deque<String> parts = new ArrayDeque<>();

    @Override
    public void addNamePart(String namePart) {
        // Adding at the front reverses the order of arrival, so parts added as "C", "B", "A" join
        // to "A", "B", "C" with the separator between them.
        parts.addFirst(namePart == null ? UNKNOWN_PART : namePart);
    }

    @Override
    public String getObject() {
        String result = String.join(IFullNameFetcher.SEPARATOR, parts);
        // Clearing after the join lets the same builder start the next name empty.
        parts.clear();
        return result;
    }

    /**
     * Logs that the full name of an element could not be built and gives a name for it anyway: the
     * name found so far if any, else the parts collected by the builder with the id, else the id.
     * The builder is empty afterwards.
     *
     * @param builder the builder the failed build used
     * @param name the name found so far, or null
     * @param id the id of the element (XML form)
     * @param e the failure
     */
    public static String buildSomeNameAndLogException(FullnameStringBuilder builder, String name, String id,
            RuntimeException e) {
        LOG.error(LogCode.ERR_MODELAPI_READ_INTERNAL, e, "Cannot build the full name of %s", id);
        // Read before the name check so the builder is emptied on every path, even when the name
        // found so far is returned.
        String partial = builder.getObject();
        if (name != null) {
            return name;
        }
        // With parts "A" and "B" collected and id "x", the result is A, separator, B, then " (x)";
        // with no parts it is just the id.
        return partial.isEmpty() ? id : partial + " (" + id + ")";
    }
}
