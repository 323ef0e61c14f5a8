/*
 * Joins an operation's XML id and an argument's local id with a colon. The two long-id overloads
 * first turn the numeric id into its XML form with IdUtil.asXML and then call the string version,
 * so all checks for missing input happen in one place.
 */
package de.vw.exam.server.data.design.so.devel;

import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

/**
 * Builds the XML ids of the parts that SOs describe, such as the arguments of operations
 * ("4711:3" for the argument with local id 3 of the operation 4711).
 */
public final class IdUtilSO {
    private static final String LOCAL_ID_SEPARATOR = ":";

    private IdUtilSO() {
    }

    /**
     * @param operationId the XML id of the operation, which may be an artificial operation
     * @return the XML id of the operation's argument with the local id, or null when either is
     *         null or empty
     */
    public static String convertArgumentSO2XML(String operationId, String argumentLocalId) {
        // Either missing part yields null, so no half id such as an operation id followed by a
        // bare colon is ever built.
        if (IdUtil.isNull(operationId) || argumentLocalId == null || argumentLocalId.isEmpty()) {
            return null;
        }
        // Example: operation "12" with local id "7" gives "12:7".
        return operationId + LOCAL_ID_SEPARATOR + argumentLocalId;
    }

    /**
     * @return the XML id of the argument with the local id of the operation element, or null
     *         for the null id or an empty local id
     */
    public static String convertArgumentId2XML(long operationId, String argumentLocalId) {
        return convertArgumentSO2XML(IdUtil.asXML(operationId), argumentLocalId);
    }

    /**
     * @return the XML id of the argument of the operation element, by the argument's local id; null
     *         for the null id or an argument without local id
     */
    public static String convertArgumentId2XML(long operationId, OpArgumentSO argument) {
        // The argument is dereferenced before any check, so it must not be null; a null or empty
        // local id then gives null.
        return convertArgumentId2XML(operationId, argument.getLocalId());
    }
}
