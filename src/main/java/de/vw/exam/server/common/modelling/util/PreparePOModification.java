package de.vw.exam.server.common.modelling.util;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;

import java.util.Collection;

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

    /** Prepares the detail, or else the version, of each element that has a version. */
    public static void prepareElement(String sessionId, Collection<IElement> elements) {
        for (IElement element : elements) {
            if (element.hasVersion()) {
                prepare(sessionId, element.getIElementVersionPO());
            }
        }
    }
}
