/*
 * Every method takes the caller's session id first. save, saveThenDelete and saveOnImport each
 * take a whole SaveContext, while the other methods act on a single kind of change directly.
 * modifyAttachmentBlob takes a SaveContext alongside its blobs, so a blob change can be tied to a
 * context that is being saved.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdRelation;

import java.util.Collection;
import java.util.List;

/**
 * Local interface of the change API (java:global/exam/ChangeModelAPILocal): saves elements,
 * serialized objects, relations and blobs, destroys elements and deletes problems.
 */
public interface ChangeModelAPILocal {

    Long generateId(String sessionId, Class<?> clazz);

    void createRelations(String sessionId, List<XmElementRelationPO> relations);

    List<IElement> modifySOs(String sessionId, List<ModifySOData<?>> modifySOData);

    <T extends IElementVersionPO> List<IElementVersionPO> modifyPOs(String sessionId, Collection<T> elements);

    void deleteRelations(String sessionId, Collection<IdRelation> relationsToDelete);

    IElement modifyAttachmentBlob(String sessionId, XmAttachmentPO attachment, XmSharedReadonlyBlobPO newBlobToCreate,
            XmSharedReadonlyBlobPO oldBlobToDelete, SaveContext saveContext);

    List<IElement> save(String sessionId, SaveContext ctx);

    /**
     * Unlike save, it returns nothing, and it takes the ids to delete as a separate argument
     * rather than from the context.
     */
    void saveThenDelete(String sessionId, SaveContext ctx, Collection<Long> elementsToDelete);

    List<IElement> saveOnImport(String sessionId, SaveContext ctx);

    void deleteProblemsInCurrentConfig(String sessionId, Collection<Long> elementIds);

    void deleteProblems(String sessionId, List<Long> elementIds, Collection<Long> configOrPickerId);

    /**
     * Takes plain element ids, with no version objects.
     */
    void destroyElements(String sessionId, Collection<Long> elementIds);
}
