package de.vw.exam.server.common.modelling.util;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;

import java.util.Collection;

import javax.persistence.EntityManager;

/**
 * Prepares persistent objects before a session changes them: they leave the session's current
 * entity manager, so that only a save writes the changes, and their changes are recorded from now
 * on, so that saving can tell what changed and what it was before.
 */
public final class PreparePOModification {
    private PreparePOModification() {
    }

    public static void prepare(String sessionId, IElementVersionPO po) {
        EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
        if (em.contains(po)) {
            em.detach(po);
        }
        if (em.contains(po.getElementVersion())) {
            em.detach(po.getElementVersion());
        }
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
