/*
 * Keeps a registry per entity manager of persistent objects that a session has prepared for
 * change. prepare detaches an object and its element version from the session's current entity
 * manager, turns on change recording and registers both under class name and id. getPrepared then
 * lets a later load swap a freshly loaded object for the registered one, so a detail prepared
 * after its version points at that prepared version. The weak keys drop an entity manager's
 * entries once nothing else refers to it.
 */
package de.vw.exam.server.common.modelling.util;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.persistence.EntityManager;

/**
 * Prepares persistent objects before a session changes them: they leave the session's current
 * entity manager, so that only a save writes the changes, and their changes are recorded from now
 * on, so that saving can tell what changed and what it was before. While that entity manager is
 * open, loading a prepared object again gives the prepared one, so that changes made one after
 * the other add up.
 */
public final class PreparePOModification {
    /** The objects prepared in each entity manager, by their class and the id they had then. */
    private static final Map<EntityManager, Map<String, IElementVersionPO>> PREPARED = Collections
            .synchronizedMap(new WeakHashMap<>());

    private PreparePOModification() {
    }

    public static void prepare(String sessionId, IElementVersionPO po) {
        EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
        // Only what the entity manager holds is detached; after this its later changes are no
        // longer flushed by that entity manager.
        if (em.contains(po)) {
            em.detach(po);
        }
        if (em.contains(po.getElementVersion())) {
            em.detach(po.getElementVersion());
        }
        if (po instanceof XmElementDetailPO) {
            // a detail changes the version that was prepared before it, if one was
            ((XmElementDetailPO) po).setElementVersion(getPrepared(em, po.getElementVersion()));
        }
        // Recording is turned on after detaching, so only changes made from here on are recorded.
        po.setEnableRecordChanges(true);
        Map<String, IElementVersionPO> prepared = PREPARED.computeIfAbsent(em, key -> new HashMap<>());
        // Preparing again an object of the same class and id replaces the earlier entry.
        prepared.put(key(po), po);
        // The version is registered too, so a detail prepared later, or a reload of the version,
        // finds this instance.
        prepared.put(key(po.getElementVersion()), po.getElementVersion());
    }

    /**
     * @return the object of the loaded one's class and id that was prepared in the entity manager
     *         and still has that id; else the loaded one
     */
    @SuppressWarnings("unchecked")
    public static <T extends IElementVersionPO> T getPrepared(EntityManager em, T loaded) {
        // An entity manager that never prepared anything has no map, and the loaded object is
        // returned as it is.
        Map<String, IElementVersionPO> prepared = PREPARED.get(em);
        IElementVersionPO po = prepared == null ? null : prepared.get(key(loaded));
        // The id check passes over an object whose id changed after it was registered, as its key
        // no longer matches what it holds.
        return po != null && po.getId().equals(loaded.getId()) ? (T) po : loaded;
    }

    private static String key(IElementVersionPO po) {
        // Class name and id are joined without a separator; e.g. class a.B with id 7 gives "a.B7".
        return po.getClass().getName() + po.getId();
    }

    /** Prepares the detail, or else the version, of each element that has a version. */
    public static void prepareElement(String sessionId, Collection<IElement> elements) {
        // Elements without a version are skipped; each prepare call fetches the session's current
        // entity manager anew.
        for (IElement element : elements) {
            if (element.hasVersion()) {
                prepare(sessionId, element.getIElementVersionPO());
            }
        }
    }
}
