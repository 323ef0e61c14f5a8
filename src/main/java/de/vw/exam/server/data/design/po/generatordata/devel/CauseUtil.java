/*
 * Both conversions delegate to IdUtil: asVAL reads a cause and asXML writes one. The class keeps
 * no state, and its private constructor prevents instances.
 */
package de.vw.exam.server.data.design.po.generatordata.devel;

import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

/**
 * Converts between a PO id and the cause text of a generator object that names a PO by its id.
 */
public final class CauseUtil {
    private CauseUtil() {
    }

    /** @return the id (API form) of the PO that the cause names */
    public static long convertCauseToVAL(String cause) {
        return IdUtil.asVAL(cause);
    }

    /** @return the cause naming the PO of the id */
    public static String convertPOToCause(Long poId) {
        return IdUtil.asXML(poId);
    }
}
