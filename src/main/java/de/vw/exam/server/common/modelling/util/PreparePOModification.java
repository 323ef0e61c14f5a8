package de.vw.exam.server.common.modelling.util;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;

/**
 * Prepares persistent objects before a session changes them: their changes are recorded from now
 * on, so that saving can tell what changed and what it was before.
 */
public final class PreparePOModification {
    private PreparePOModification() {
    }

    public static void prepare(String sessionId, IElementVersionPO po) {
        po.setEnableRecordChanges(true);
    }
}
