/*
 * Loads element versions in bulk for a collection of version ids owned by the caller.
 * loadElementsVersioned fetches the version rows in one DAO call, removes the found ids and swaps
 * in any objects prepared for change. loadVersioned builds on it and, for kinds with details,
 * replaces each row by its detail row through MapElementKindToPODao. The overloads that take kinds
 * delegate to the same path.
 */
package de.vw.exam.server.data.design.po;

import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.dao.structure.XmElementVersionPODao;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * Loads element versions in bulk: as version rows, or as the detail rows of their kinds where
 * their kinds have details; a version or detail that was prepared for a change in the entity
 * manager is the prepared one. The ids it loads are removed from the collection it is given, so
 * that the collection keeps the ids that do not exist.
 */
public final class LoadElementVersion {
    /** The version id of the first version of an element on a branch. */
    private static final int FIRST_VERSION_ID = 1;

    /**
     * Stateless, so one shared instance serves all callers through get().
     */
    private static final LoadElementVersion INSTANCE = new LoadElementVersion();

    private LoadElementVersion() {
    }

    public static LoadElementVersion get() {
        return INSTANCE;
    }

    /**
     * @param elementId the element id in PO form
     * @param branchId the branch
     * @return the id of the first version of the element on the branch, as a new element gets it
     */
    public IdObjBranchVersion createNewId(Long elementId, int branchId) {
        // Unboxes the element id, so a null element id throws NullPointerException.
        return new IdObjBranchVersion(elementId.longValue(), branchId, FIRST_VERSION_ID);
    }

    /** @return the version rows of the ids that exist, by id; their ids are removed from ids */
    public Map<IdObjBranchVersion, XmElementVersionPO> loadElementsVersioned(EntityManager em,
            Collection<IdObjBranchVersion> ids) {
        Map<IdObjBranchVersion, XmElementVersionPO> result = XmElementVersionPODao.INSTANCE.find(em, ids);
        // ids must be mutable; afterwards it holds only the ids without a version row. replaceAll
        // below changes values only, so the key set removed here stays the same.
        ids.removeAll(result.keySet());
        // A version prepared for change in this entity manager replaces the loaded row, so callers
        // get the prepared object instead.
        result.replaceAll((id, version) -> PreparePOModification.getPrepared(em, version));
        return result;
    }

    /**
     * @return the versions of the ids that exist, by id: the detail row for a version of a kind
     *         with details, else the version row; their ids are removed from ids
     */
    public Map<IdObjBranchVersion, IElementVersionPO> loadVersioned(EntityManager em,
            Collection<IdObjBranchVersion> ids) {
        Map<IdObjBranchVersion, IElementVersionPO> result = new LinkedHashMap<>();
        // Iterates in the order of the map that find returned, and the LinkedHashMap keeps that
        // order.
        for (Map.Entry<IdObjBranchVersion, XmElementVersionPO> entry : loadElementsVersioned(em, ids).entrySet()) {
            IElementVersionPO po = entry.getValue();
            if (MapElementKindToPODao.hasDetail(po.getElementKind())) {
                // One detail lookup per version, by the same version id, so a detail is stored
                // under its version's key.
                IElementVersionPO detail = MapElementKindToPODao.getDao(po.getElementKind()).find(em, entry.getKey());
                // A missing detail row leaves the version row in place instead of dropping the
                // entry.
                if (detail != null) {
                    po = PreparePOModification.getPrepared(em, detail);
                }
            }
            result.put(entry.getKey(), po);
        }
        return result;
    }

    /** Like {@link #loadVersioned(EntityManager, Collection)}; the kind is that of the versions. */
    public Map<IdObjBranchVersion, IElementVersionPO> loadVersioned(EntityManager em,
            Collection<IdObjBranchVersion> ids, ElementKind kind) {
        return loadVersioned(em, ids);
    }

    /** Like {@link #loadVersioned(EntityManager, Collection)}; the kinds are those of the versions. */
    public Map<IdObjBranchVersion, IElementVersionPO> loadVersioned(EntityManager em,
            Collection<IdObjBranchVersion> ids, Collection<ElementKind> kinds) {
        return loadVersioned(em, ids);
    }
}
