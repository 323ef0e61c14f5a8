/*
 * Serializable record of one referring element version and its kind. It also holds an ordered map
 * from referred element id to picker id, which grows through addReferredElmt and is read through a
 * read-only view.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.mc;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * An element version that refers to elements outside the domains it may refer to, with those
 * elements.
 */
public class UnallowedReferredElmt implements Serializable {
    private static final long serialVersionUID = 1L;

    private final IdObjBranchVersion id;
    private final ElementKind elementKind;
    /**
     * A LinkedHashMap keeps insertion order, which getReferredElmts promises; a HashMap would lose
     * that order.
     */
    private final Map<Long, Long> referredElmts = new LinkedHashMap<>();

    /**
     * @param id the referring element version
     * @param elementKind the kind of the referring element
     */
    public UnallowedReferredElmt(IdObjBranchVersion id, ElementKind elementKind) {
        this.id = id;
        this.elementKind = elementKind;
    }

    /**
     * Adds an element referred to.
     *
     * @param referredElmtId the id of the element
     * @param pickerId the id of the picker the element is picked by, or null if it is in no loaded
     *        domain
     */
    public void addReferredElmt(long referredElmtId, Long pickerId) {
        // Adding the same element id twice replaces its picker id but keeps its first position,
        // because re-inserting a key does not change LinkedHashMap order.
        referredElmts.put(Long.valueOf(referredElmtId), pickerId);
    }

    /** @return the referring element version */
    public IdObjBranchVersion getId() {
        return id;
    }

    /** @return the kind of the referring element */
    public ElementKind getElementKind() {
        return elementKind;
    }

    /**
     * @return the ids of the elements referred to, in PO form, in the order they were added, each
     *         with the id of its picker or null
     */
    public Map<Long, Long> getReferredElmts() {
        // Returns a read-only view, not a copy: callers cannot modify it, yet entries added later
        // through addReferredElmt still show through.
        return Collections.unmodifiableMap(referredElmts);
    }
}
