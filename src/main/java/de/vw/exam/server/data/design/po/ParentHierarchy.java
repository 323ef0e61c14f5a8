/*
 * Caches, per element id, the parent id, name, kind, model domain and a deleted flag, so that
 * parent chains can be walked without loading versions again. Both addElement forms overwrite the
 * entry for an id. The getters read one entry and answer null or false for ids that were never
 * added.
 */
package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.HashMap;
import java.util.Map;

/**
 * The known part of the element tree: for each mapped element its parent, name, kind and model
 * domain, and whether only a deleted version (or no version) of it was found. Filled by the callers
 * from loaded or new element versions, read when walking up the parents (rights, spans, full
 * names).
 */
public class ParentHierarchy implements IElementNameFetcher {
    /**
     * Keyed by the element id in PO form, so lookups must pass that same form; there is one entry
     * per id, and the last add wins.
     */
    private final Map<Long, Entry> entries = new HashMap<>();

    /**
     * Maps the element of the given version, replacing what was mapped for it.
     */
    public void addElement(IElementVersionPO po) {
        // The domain is read only when the version has its element attached; otherwise null is
        // stored, and getModelDomain answers null for this id.
        Long domainId = po.getElement() != null ? po.getDomainId() : null;
        // The key comes from IdUtilPO.asPO(po), and an entry added here is never marked deleted.
        entries.put(IdUtilPO.asPO(po),
                new Entry(po.getParentId(), po.getName(), po.getElementKind(), domainId, false));
    }

    /**
     * Maps an element that is only known by the given data, replacing what was mapped for it.
     *
     * @param elementId the element id in PO form, or null to take it from versionId
     * @param versionId the id of the version the data comes from, or null
     * @param parentId the parent, or null
     * @param name the name
     * @param kind the element kind
     * @param deleted whether the data comes from a deleted version, or there is no version
     */
    public void addElement(Long elementId, IdObjBranchVersion versionId, Long parentId, String name,
            ElementKind kind, boolean deleted) {
        // An explicit elementId wins over versionId, which is converted with IdUtilPO.asPO only
        // when elementId is null.
        Long id = elementId != null ? elementId : IdUtilPO.asPO(versionId);
        // This form has no domain to store, so getModelDomain returns null for such an element
        // even when it belongs to one.
        entries.put(id, new Entry(parentId, name, kind, null, deleted));
    }

    /** @return whether the element is mapped */
    public boolean isMapped(Long elementId) {
        return entries.containsKey(elementId);
    }

    /** @return the parent of the element, or null when it has none or is not mapped */
    @Override
    public Long getParentId(Long elementId) {
        Entry entry = entries.get(elementId);
        // Null both for a root and for an unmapped id; call isMapped to tell them apart, for
        // example when a walk up stops.
        return entry == null ? null : entry.parentId;
    }

    /** @return the name of the element, or null when it is not mapped */
    @Override
    public String getName(Long elementId) {
        Entry entry = entries.get(elementId);
        return entry == null ? null : entry.name;
    }

    /** @return the kind of the element, or null when it is not mapped */
    public ElementKind getElementKind(Long elementId) {
        Entry entry = entries.get(elementId);
        return entry == null ? null : entry.kind;
    }

    /** @return the model domain of the element, or null when it is unknown or the element is not mapped */
    public Long getModelDomain(Long elementId) {
        Entry entry = entries.get(elementId);
        return entry == null ? null : entry.domainId;
    }

    /** @return whether the element is mapped from a deleted version or without a version */
    public boolean isDeleted(Long elementId) {
        Entry entry = entries.get(elementId);
        // An unmapped id counts as not deleted.
        return entry != null && entry.deleted;
    }

    /**
     * Immutable value; to change a mapped element, add it again.
     */
    private static final class Entry {
        private final Long parentId;
        private final String name;
        private final ElementKind kind;
        private final Long domainId;
        private final boolean deleted;

        Entry(Long parentId, String name, ElementKind kind, Long domainId, boolean deleted) {
            this.parentId = parentId;
            this.name = name;
            this.kind = kind;
            this.domainId = domainId;
            this.deleted = deleted;
        }
    }
}
