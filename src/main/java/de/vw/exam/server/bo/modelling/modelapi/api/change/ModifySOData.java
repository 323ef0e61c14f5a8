/*
 * Carries one serialized object to save into an element, together with the lock version the caller
 * read. The id, the object and the lock version are fixed at construction. The new-version flag
 * starts false and can only be switched on, never back off.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.change;

import java.io.Serializable;

import org.eclipse.emf.ecore.EObject;

/**
 * A serialized object to be saved into an element: the element, the object and the lock version
 * that the caller read, against which the save checks for concurrent changes.
 *
 * @param <T> the type of the serialized object
 */
public class ModifySOData<T extends EObject> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long poId;
    private final T so;
    private final int lockv;
    /**
     * Defaults to false; only setIsNewVersion changes it, and only to true.
     */
    private boolean newVersion;

    public ModifySOData(Long poId, T so, int lockv) {
        this.poId = poId;
        this.so = so;
        this.lockv = lockv;
    }

    /** @return the id of the element, in PO form */
    public Long getPOId() {
        return poId;
    }

    public T getSO() {
        return so;
    }

    public int getLockv() {
        return lockv;
    }

    /** @return whether the save goes into a new version of the element */
    public boolean isNewVersion() {
        return newVersion;
    }

    /** Marks that the save goes into a new version of the element. */
    public void setIsNewVersion() {
        this.newVersion = true;
    }
}
