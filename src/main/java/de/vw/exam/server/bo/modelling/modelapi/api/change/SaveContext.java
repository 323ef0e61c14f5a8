/*
 * Accumulates the changes of one save in separate collections that refactorings fill through the
 * add methods and the save reads through the getters. All collections except blobsToDelete keep
 * insertion order. Maps keyed by element id let a later entry for the same element replace an
 * earlier one, while the lists keep every entry, duplicates included. add merges a whole context
 * into this one, and getUnmodifiableElements builds one id-keyed view across the new, modified,
 * converted and destroyed versions. Most getters return read-only views that still reflect later
 * additions.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.change;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * The changes that one save writes: new, modified and converted elements, serialized objects,
 * relations to create and delete, versions to delete, elements to destroy, picks to delete or
 * reassign and attachment blobs to change. The refactorings fill it; ChangeModelAPI saves it,
 * seeing the model through the version pickers that the refactoring added to the caller's ones.
 * The collections of versions to delete, elements to destroy and blobs to delete are handed out
 * as they are, so that a refactoring can still change them.
 */
public class SaveContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<IElementVersionPO> newElements = new ArrayList<>();
    private final List<IElementVersionPO> newElementsReusingXmElementPOs = new ArrayList<>();
    /**
     * Keyed by PO id, so modifying the same element twice keeps only the last version object.
     */
    private final Map<Long, IElementVersionPO> modifyElements = new LinkedHashMap<>();
    private final List<IElementVersionPO> convertElements = new ArrayList<>();
    private final List<ModifySOData<?>> modifySOData = new ArrayList<>();
    private final List<XmElementRelationPO> newRelations = new ArrayList<>();
    /**
     * Only the relation ids are kept, and the set drops a relation that is added twice.
     */
    private final Set<IdRelation> relationsToDelete = new LinkedHashSet<>();
    private final Set<Long> versionsToDelete = new LinkedHashSet<>();
    private final Set<Long> elementsToDestroy = new LinkedHashSet<>();
    /**
     * Holds the version objects of destroyed elements so that getUnmodifiableElements can return
     * them; elementsToDestroy holds only their ids.
     */
    private final Map<Long, IElementVersionPO> versionsToDestroy = new LinkedHashMap<>();
    private final Set<IdPickerElementRelation> deletePicker = new LinkedHashSet<>();
    private final Map<IdPickerElementRelation, IdObjBranchVersion> reassignPickerData = new LinkedHashMap<>();
    private final Map<Long, ModifyBlobData> affectedBlobs = new LinkedHashMap<>();
    /**
     * A plain HashMap, so unlike every other collection here its iteration order is unspecified.
     */
    private final Map<String, XmSharedReadonlyBlobPO> blobsToDelete = new HashMap<>();
    private final List<String> argumentIds = new ArrayList<>();
    /**
     * Keyed by picker id, so adding the same picker twice keeps a single entry.
     */
    private final Map<Long, VersionPicker> versionPickers = new LinkedHashMap<>();
    private boolean ignoreVersioning;
    private boolean relaxedIconForeignKeyConstraint;

    /** Adds all changes of the other context to this one. */
    public void add(SaveContext other) {
        newElements.addAll(other.newElements);
        newElementsReusingXmElementPOs.addAll(other.newElementsReusingXmElementPOs);
        // For the maps, putAll lets the other context's entries override this context's entries
        // under the same key.
        modifyElements.putAll(other.modifyElements);
        convertElements.addAll(other.convertElements);
        modifySOData.addAll(other.modifySOData);
        newRelations.addAll(other.newRelations);
        relationsToDelete.addAll(other.relationsToDelete);
        versionsToDelete.addAll(other.versionsToDelete);
        elementsToDestroy.addAll(other.elementsToDestroy);
        versionsToDestroy.putAll(other.versionsToDestroy);
        deletePicker.addAll(other.deletePicker);
        reassignPickerData.putAll(other.reassignPickerData);
        affectedBlobs.putAll(other.affectedBlobs);
        blobsToDelete.putAll(other.blobsToDelete);
        argumentIds.addAll(other.argumentIds);
        versionPickers.putAll(other.versionPickers);
        // The flags are OR-ed: once either context has set one, the merged context keeps it, and
        // merging never clears a flag.
        ignoreVersioning |= other.ignoreVersioning;
        relaxedIconForeignKeyConstraint |= other.relaxedIconForeignKeyConstraint;
    }

    public void addNewElement(IElementVersionPO element) {
        newElements.add(element);
    }

    /** Adds a new version of an element whose element row exists already. */
    public void addNewElementReusingXmElementPO(IElementVersionPO element) {
        newElementsReusingXmElementPOs.add(element);
    }

    public void addModifyElement(IElementVersionPO element) {
        // Replaces any earlier modification of the same element; removeModifiedPOs removes entries
        // by the same key.
        modifyElements.put(IdUtilPO.asPO(element), element);
    }

    /** @return the element that this context modifies, or null */
    public IElementVersionPO getModifyElement(Long id) {
        return modifyElements.get(id);
    }

    /** Forgets the modifications of the elements. */
    public void removeModifiedPOs(Set<Long> ids) {
        // Removing through the key-set view removes the map entries themselves; ids that are not
        // present are ignored.
        modifyElements.keySet().removeAll(ids);
    }

    /** Adds an element that was converted into another kind. */
    public void addConvertedElement(IElementVersionPO element) {
        convertElements.add(element);
    }

    public void addModifySOData(ModifySOData<?> data) {
        modifySOData.add(data);
    }

    /** @return the serialized object of the type that this context saves into the element, or null */
    public <T extends EObject> T getSO(Class<T> type, Long id) {
        // A linear scan in insertion order: the first entry for the element whose SO has the
        // requested type wins, so an earlier entry hides a later one. A null id throws a
        // NullPointerException here.
        for (ModifySOData<?> data : modifySOData) {
            if (id.equals(data.getPOId()) && type.isInstance(data.getSO())) {
                return type.cast(data.getSO());
            }
        }
        return null;
    }

    public void addNewRelation(XmElementRelationPO relation) {
        newRelations.add(relation);
    }

    public void addRelationToDelete(XmElementRelationPO relation) {
        relationsToDelete.add(relation.getId());
    }

    public void addRelationsToDelete(List<XmElementRelationPO> relations) {
        for (XmElementRelationPO relation : relations) {
            addRelationToDelete(relation);
        }
    }

    /** Adds an element whose version in the current configuration is deleted. */
    public void addVersionToDelete(Long id) {
        versionsToDelete.add(id);
    }

    public boolean isPOToDelete(Long id) {
        // Checks only versionsToDelete; an id added through addElementToDestroy is not reported
        // here.
        return versionsToDelete.contains(id);
    }

    /** Adds an element that is removed with all its versions. */
    public void addElementToDestroy(Long id) {
        elementsToDestroy.add(id);
    }

    /**
     * Adds the version of an element that is destroyed; the save destroys this version, also where
     * a new version re-uses the element's id.
     */
    public void addElementToDestroy(IElementVersionPO element) {
        // Both collections are filled: getElementsToDestroy lists the id just as the id-only
        // overload does, and getUnmodifiableElements can still return the version object.
        elementsToDestroy.add(IdUtilPO.asPO(element));
        versionsToDestroy.put(IdUtilPO.asPO(element), element);
    }

    /** Adds a pick of a picker that is deleted with the version. */
    public void addDeletePicker(IdPickerElementRelation pick) {
        deletePicker.add(pick);
    }

    /** Adds a pick that is pointed at another version. */
    public void addPickedElementToReassign(IdPickerElementRelation pick, IdObjBranchVersion version) {
        // A second reassignment of the same pick replaces the earlier target version.
        reassignPickerData.put(pick, version);
    }

    public void addAffectedBlob(ModifyBlobData data) {
        // A second change for the same attachment replaces the first one.
        affectedBlobs.put(data.getAttachmentId(), data);
    }

    /** @return the blob change of the attachment, or null */
    public ModifyBlobData getAffectedBlob(Long attachmentId) {
        return affectedBlobs.get(attachmentId);
    }

    /** Adds the ids of arguments that the refactoring created. */
    public void addArgumentIds(List<String> ids) {
        argumentIds.addAll(ids);
    }

    /** Adds a version picker that the caller saw the model through while making the changes. */
    public void addVersionPicker(VersionPicker picker) {
        // A second picker with the same id replaces the first, but LinkedHashMap keeps the
        // position of the first insertion.
        versionPickers.put(picker.getId(), picker);
    }

    public Collection<VersionPicker> getUnmodifiableVersionPickers() {
        // A read-only view of the map's values, so pickers added later appear in it.
        return Collections.unmodifiableCollection(versionPickers.values());
    }

    /** Lets the save refer to icons that are not saved yet. */
    public void setRelaxedIconForeignKeyConstraint() {
        relaxedIconForeignKeyConstraint = true;
    }

    public boolean isRelaxedIconForeignKeyConstraint() {
        return relaxedIconForeignKeyConstraint;
    }

    /** @return whether the save writes into the elements' versions instead of making new ones */
    public boolean isIgnoreVersioning() {
        return ignoreVersioning;
    }

    public void setIgnoreVersioning(boolean ignoreVersioning) {
        // Unlike the icon flag, this one can be cleared again, although add still only ORs it.
        this.ignoreVersioning = ignoreVersioning;
    }

    /**
     * @return the new, modified and converted elements of this context, by id; for an element
     *         given to destroy as a version, that version, even where a new version re-uses its id
     */
    public Map<Long, IElementVersionPO> getUnmodifiableElements() {
        // The map is filled in a fixed order so that later sources win for the same id: new,
        // new-reusing, modified, converted, then destroyed versions. Example: an element added as
        // new with id 7 and then destroyed as a version with id 7 maps to the destroyed version.
        Map<Long, IElementVersionPO> elements = new LinkedHashMap<>();
        for (IElementVersionPO element : newElements) {
            elements.put(IdUtilPO.asPO(element), element);
        }
        for (IElementVersionPO element : newElementsReusingXmElementPOs) {
            elements.put(IdUtilPO.asPO(element), element);
        }
        elements.putAll(modifyElements);
        for (IElementVersionPO element : convertElements) {
            elements.put(IdUtilPO.asPO(element), element);
        }
        elements.putAll(versionsToDestroy);
        // Unlike the other getters, this returns a snapshot, so changes made to the context
        // afterwards do not appear in it.
        return Collections.unmodifiableMap(elements);
    }

    public List<IElementVersionPO> getUnmodifiableNewElements() {
        return Collections.unmodifiableList(newElements);
    }

    public List<IElementVersionPO> getUnmodifiableNewElementsReusingXmElementPOs() {
        return Collections.unmodifiableList(newElementsReusingXmElementPOs);
    }

    public Collection<IElementVersionPO> getUnmodifiableModifyElements() {
        return Collections.unmodifiableCollection(modifyElements.values());
    }

    public List<IElementVersionPO> getUnmodifiableConvertElements() {
        return Collections.unmodifiableList(convertElements);
    }

    public List<ModifySOData<?>> getUnmodifiableModifySOData() {
        return Collections.unmodifiableList(modifySOData);
    }

    public List<XmElementRelationPO> getUnmodifiableNewRelations() {
        return Collections.unmodifiableList(newRelations);
    }

    public Collection<IdRelation> getUnmodifiableRelationsToDelete() {
        return Collections.unmodifiableSet(relationsToDelete);
    }

    public Collection<Long> getVersionsToDelete() {
        return versionsToDelete;
    }

    public Collection<Long> getElementsToDestroy() {
        return elementsToDestroy;
    }

    public Collection<IdPickerElementRelation> getUnmodifiableDeletePicker() {
        return Collections.unmodifiableSet(deletePicker);
    }

    public Map<IdPickerElementRelation, IdObjBranchVersion> getUnmodifiableReassignPickerData() {
        return Collections.unmodifiableMap(reassignPickerData);
    }

    public Collection<ModifyBlobData> getUnmodifiableAffectedBlobs() {
        return Collections.unmodifiableCollection(affectedBlobs.values());
    }

    /**
     * @return the blobs, by content hash, that changed attachments no longer use: the save collects
     *         them here, less those a changed attachment needs, and deletes none of them; the
     *         orphaned-objects cleaner removes the blobs that nothing refers to
     */
    public Map<String, XmSharedReadonlyBlobPO> getBlobsToDelete() {
        return blobsToDelete;
    }
}
