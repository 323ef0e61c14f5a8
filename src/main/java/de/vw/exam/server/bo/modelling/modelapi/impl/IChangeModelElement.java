package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;
import de.vw.exam.server.data.design.po.types.IdRelation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/* _@codequality_exception_@_start_ */
/**
 * Low-level API for model modifications (create, link, unlink, modify, lock, delete, delete relation). This API bypasses user authorization.
 */
public interface IChangeModelElement {
    /**
     * Like every method of this interface, performs no authorization check; the caller is
     * responsible for it.
     */
    Long generateId(Class<?> clazz);

    /**
     * createPOs does not flush other pending changes. Call this when those changes must reach the
     * DB.
     */
    void flush() ;

    List<IElementVersionPO> convertElements(List<IElementVersionPO> po);

    /**
     * Creates new POs. These POs are already flushed to the DB and have their IDs.
     *
     * This method does not set or check user authorization. If a user is currently logged in, the calling method is responsible for authorization checks.
     *
     * Note: This method may not flush other changes. Instead, use {@link #flush()} for that.
     * @param markCurrentConfigAsChanged Controls the version bump of the model
     */
    List<IElementVersionPO> createPOs(List<IElementVersionPO> po, boolean markCurrentConfigAsChanged, boolean addCreateJournalEntries);

    void createRelations(Collection<XmElementRelationPO> po);

    /**
     * Unlike destroyPOs, this takes only element IDs and nested picker relations, with no blob
     * map.
     */
    void deletePOs(Collection<Long> idsToDelete, Collection<IdPickerElementRelation> nestedRelationsToDelete);

    /**
     * Delete POs from the DB
     * @param elementIds The IDs of the POs to delete
     * @param relationIds The wrapped IDs of the relations to delete
     * @param blobs The blobs which will maybe be removed at the end of the current request
     */
    void destroyPOs(Collection<Long> elementIds, Map<IdPickerElementRelation, IdObjBranchVersion> relationIds,  Map<Long, IElementVersionPO> blobs);

    /**
     * Relations are addressed by IdRelation here, while deletePOs and destroyPOs use
     * IdPickerElementRelation.
     */
    void deleteRelations(Collection<IdRelation> relations);

    XmAttachmentPO modifyAttachmentBlob(XmAttachmentPO attachment, XmSharedReadonlyBlobPO blob);

    /**
     * Deletes exactly the given blobs. deleteOrphanedBlobs takes no argument and selects its blobs
     * itself.
     */
    void deleteBlobs(Collection<XmSharedReadonlyBlobPO> blobs);

    /**
     * Delete all orphaned XmSharedReadonlyBlobPOs from the DB
     */
    void deleteOrphanedBlobs();

    /**
     * Modifies a list of POs to the database.
     *
     * This method does not set or check user authorization. If a user is currently logged in, the calling method is responsible for authorization checks.
     *
     * @param pos
     *            are identified by their IDs, there is no re-assignment to different denormalized columns
     * @return the modified POs
     */
    <T extends IElementVersionPO> List<IElementVersionPO> modifyPOs(Collection<T> pos);

    /**
     * Modify a single PO without replacing its contained Hibernate collections.
     */
    <T extends IElementVersionPO> T modifyPO(T po);

    /**
     * Like modifyPOs, this bypasses authorization, and the caller must check it. Returns the
     * resulting POs as a list.
     */
    List<IElementVersionPO> modifySOs(List<ModifySOData<?>> sosModifyData);

    /** Relax or restrict the USED_ICON foreign key constraint. Use with care! */
    void relaxIconForeignKeyConstraint(boolean relaxed);

    /**
     * Delete all model problems in the current model config
     */
    void deleteProblemsInCurrentConfig(Collection<Long> elementIds);

    /**
     * Delete all specified Model Problems for the given model configs
     */
    void deleteProblems(Collection<Long> configIds, Collection<Long> problemIds);
}
/* _@codequality_exception_@_end_ */
