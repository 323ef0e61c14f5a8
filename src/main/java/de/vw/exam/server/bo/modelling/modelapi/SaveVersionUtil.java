/*
 * Creates new element versions during a save. An affected element gets a new version when its
 * current version is referenced by more than one version picker. Its version row, its detail, its
 * outgoing relations and its model domain relations are copied under the next version id. The
 * latest picker is then pointed at the copy, and the ids held in the caller's in-memory objects
 * are rewritten to match. Each public entry point starts from a different input (a SaveContext,
 * relations, relation ids, SO modification data or POs), but all of them run
 * createNewVersionsIfNecessary, then an update step, then a flush. The constructor binds the
 * session id and current entity manager, so an instance belongs to one session's transaction.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.cle.ChangeLogEntryCreator;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

/** Util to create new latest versions of modified elements on saving. */
public class SaveVersionUtil {

	/**
	 * Used to count the pickers that reference a version and to find the latest picked element.
	 */
	private VersionConfigAPI vcAPI = new VersionConfigAPI();
	private EntityManager em;
	private String sessionId;
	/**
	 * Loads elements, outgoing relations and model domain relations.
	 */
	private ModelElement me = new ModelElement();

	public SaveVersionUtil() {
		// Read from the caller context at construction, so the instance must be created within the
		// caller's session.
		this.sessionId = CallerContext.getSessionIdWithModel();
		IExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(this.sessionId);
		this.em = provider.getCurrentEntityManager();
	}

	public void createLatestVersionsCtx(SaveContext saveContext) {
		// When versioning is ignored, nothing is collected, created or flushed.
		if (saveContext.isIgnoreVersioning()) {
			return;
		}

		// The order matters: collect the affected POs, create the new versions, retarget the
		// context's objects to them, then flush.
		Map<Long, IElementVersionPO> allPOs = getAllModifiedPOs(saveContext);
		Map<Long, IElementVersionPO> newVersions = createNewVersionsIfNecessary(allPOs.values());
		updateVersions(saveContext, newVersions);
		em.flush();
	}

	public void createLatestVersionsRel(Collection<XmElementRelationPO> relations) {
		// A null collection returns at once without touching the database.
		if (relations == null) {
			return;
		}

		// The ids are the source elements of the relations, since those are the versions that
		// change.
		Set<Long> ids = IdUtilPO.fromIdAsPOSet1(relations);
		Collection<IElementVersionPO> elements = loadElements(ids);
		Map<Long, IElementVersionPO> newVersions = createNewVersionsIfNecessary(elements);
		updateVersionsOfRelations(relations, newVersions);
		// Writes a modify change log entry for each version created in this call.
		createChangeLogEntries(newVersions.values());
		em.flush();
	}

	public void createLatestVersionsSO(Collection<ModifySOData<?>> modifySOData) {
		Set<Long> ids = new HashSet<>();
		for (ModifySOData<?> data : modifySOData) {
			ids.add(data.getPOId());
		}

		Collection<IElementVersionPO> elements = loadElements(ids);
		Map<Long, IElementVersionPO> newVersions = createNewVersionsIfNecessary(elements);
		updateVersionsOfModifySODatas(modifySOData, newVersions);
		em.flush();
	}

	public Set<Long> createLatestVersionsPO(Collection<IElementVersionPO> elements) {
		Map<Long, IElementVersionPO> newVersions = createNewVersionsIfNecessary(elements);
		updateVersionsOfElements(elements, newVersions);
		em.flush();
		// Returns the ids of the elements that got a new version; the set is empty when none was
		// needed.
		return newVersions.keySet();
	}

	public void createLatestVersionsRelIds(Collection<IdRelation> relationIds) {
		// The source element ids of the relation ids; the relation ids themselves are updated in
		// place further down.
		Set<Long> ids = IdUtilPO.fromAsPOSet1(relationIds);
		Collection<IElementVersionPO> elements = loadElements(ids);
		Map<Long, IElementVersionPO> newVersions = createNewVersionsIfNecessary(elements);
		updateVersionsOfRelationIds(relationIds, newVersions);
		createChangeLogEntries(newVersions.values());
		em.flush();
	}

	// ensure all modified elements are checked if a new version is necessary
	private Map<Long, IElementVersionPO> getAllModifiedPOs(SaveContext saveContext) {
		Map<Long, IElementVersionPO> loadedPos = new HashMap<>();
		Set<Long> nonLoadedIds = new HashSet<>();
		// Elements the context already holds are added first, so they are not loaded again.
		addElements(loadedPos, saveContext.getUnmodifiableModifyElements());
		addElements(loadedPos, saveContext.getUnmodifiableConvertElements());
		// Sources of new relations must also be checked, because adding a relation changes its
		// source element.
		nonLoadedIds.addAll(IdUtilPO.fromIdAsPOSet1(saveContext.getUnmodifiableNewRelations()));
		Set<Long> fromDeletedRelationIds = IdUtilPO.fromAsPOSet1(saveContext.getUnmodifiableRelationsToDelete());
		// Sources listed among the versions to delete are dropped, so elements being deleted get
		// no new version.
		fromDeletedRelationIds.removeAll(saveContext.getVersionsToDelete());
		nonLoadedIds.addAll(fromDeletedRelationIds);
		for (ModifySOData<?> soData : saveContext.getUnmodifiableModifySOData()) {
			nonLoadedIds.add(soData.getPOId());
		}
		// Ids already present from the context are removed to avoid loading them a second time.
		nonLoadedIds.removeAll(loadedPos.keySet());
		// New elements of the context are never loaded here.
		nonLoadedIds.removeAll(IdUtilPO.idAsPOList0(saveContext.getUnmodifiableNewElements()));
		// Goes through addElement, so a detail already in the map is not replaced by a plain
		// version.
		addElements(loadedPos, loadElements(nonLoadedIds));

		return loadedPos;
	}

	private Collection<IElementVersionPO> loadElements(Collection<Long> ids) {
		List<IElementVersionPO> elements = new ArrayList<>();
		// Each loaded element contributes its version PO to the result.
		Map<Long, IElement> pos = me.getElementById(ids, null, false);
		for (IElement po : pos.values()) {
			elements.add(po.getIElementVersionPO());
		}
		return elements;
	}

	private Map<Long, IElementVersionPO> createNewVersionsIfNecessary(Collection<IElementVersionPO> elements) {
		Map<Long, IElementVersionPO> newVersions = new HashMap<>();
		for (IElementVersionPO po : elements) {
			Long poId = IdUtilPO.asPO(po);
			// Null POs are skipped, and an id already versioned in this call is not versioned
			// twice.
			if (po != null && !newVersions.containsKey(poId) && needsNewVersion(po)) {
				// The branch defaults to the current one; a version picker for the domain
				// overrides it with its target branch. Example: branch 1, version 4, picker target
				// branch 2 gives branch 2, version 5.
				int newBranchId = po.getId().getBranchId();
				VersionPicker picker = CallerContext.getVersionPickerForDomain(po.getDomainId());
				if (picker != null) {
					newBranchId = picker.getTargetBranchId();
				}

				// The version id always increases by one, even when the branch changes.
				int newVersionId = po.getId().getVersionId() + 1;
				IElementVersionPO newVersion = createNewVersion(po, newBranchId, newVersionId);
				addElement(newVersions, newVersion);
			}
		}
		return newVersions;
	}

	private boolean needsNewVersion(IElementVersionPO version) {
		// More than one picker referencing this version means it gets a copy; with one or no
		// picker the version is edited in place. Example: 2 pickers gives true, 1 gives false.
		Collection<Long> pickerIds = vcAPI.getVersionPickersByElementVersionId(sessionId, version.getId());
		if (pickerIds.size() > 1) {
			return true;
		}
		return false;
	}

	/*
	 * Persists a new version of the element with its detail, outgoing relations and model domain relations, and sets
	 * it as the version picked by the latest picker.
	 */
	private IElementVersionPO createNewVersion(IElementVersionPO element, int newBranchId, int newVersionId) {
		Long elementId = IdUtilPO.asPO(element);
		IElement iElement = me.getElementById(elementId, ElementKindUtil.getConvertableKinds(element.getElementKind()),
				true);
		XmElementVersionPO version = iElement.getVersion();
		// The detail is copied only when the element has a version detail.
		XmElementDetailPO detail = iElement.hasVersionDetail() ? iElement.getDetail() : null;
		Map<Long, List<XmModelDomainRelationPO>> modelDomainRels = new HashMap<Long, List<XmModelDomainRelationPO>>();
		// Model domain relations are read before the version is detached and its id changed.
		if (ElementKindUtil.MODEL_DOMAINS.contains(element.getElementKind())) {
			modelDomainRels = me.findOutgoingDomainRelations(Arrays.asList(element), null);
		}

		// Detaching stops the entity manager from tracking the loaded row, so changing the id and
		// persisting inserts a new row and leaves the old version untouched.
		PreparePOModification.prepare(sessionId, version);
		em.detach(version);
		if (detail != null) {
			PreparePOModification.prepare(sessionId, detail);
			em.detach(detail);
		}

		version.setId(new IdObjBranchVersion(IdUtil.asVAL(elementId), newBranchId, newVersionId));
		// The copy starts with an empty publish comment.
		version.setPublishComment("");
		em.persist(version);
		if (detail != null) {
			detail.setId(new IdObjBranchVersion(IdUtil.asVAL(elementId), newBranchId, newVersionId));
			em.persist(detail);
		}

		// Each outgoing relation is detached and re-persisted with the new source version and
		// branch, which gives the new version its own copy.
		List<XmElementRelationPO> relations = me.findRelation(elementId, (Long) null, (RelationKind) null);
		for (XmElementRelationPO relation : relations) {
			em.detach(relation);
			relation.getId().setFromVersionId(newVersionId);
			relation.getId().setFromBranchId(newBranchId);
			em.persist(relation);
		}
		List<XmModelDomainRelationPO> list = modelDomainRels.get(IdUtilPO.asPO(version));
		// Only model domain kinds can have these relations copied.
		if (ElementKindUtil.MODEL_DOMAINS.contains(element.getElementKind()) && list != null) {
			for (XmModelDomainRelationPO modelDomainRel : list) {
				em.detach(modelDomainRel);
				modelDomainRel.getId().setFromVersionId(newVersionId);
				modelDomainRel.getId().setFromBranchId(newBranchId);
				em.persist(modelDomainRel);
			}
		}
		// Fails with an exception if no latest picker exists for the domain.
		changeLatestPicker(version);
		// Returns the detail when one exists, matching the preference in addElement for details
		// over plain versions.
		return detail == null ? version : detail;
	}

	private void changeLatestPicker(IElementVersionPO newVersion) {
		VersionPicker latestPicker = CallerContext.getVersionPickerForDomain(newVersion.getDomainId());
		// A missing picker and a picker of another kind are both rejected, because only a latest
		// picker may be moved to the new version.
		if (latestPicker == null || !VersionPickerKind.LATEST.equals(latestPicker.getPickerKind())) {
			String msg = String.format("Trying to save element with id '%s' but no Latest Picker found. "
					+ "Is the model domain included in the model configuration as Latest-baseline?", newVersion.getId()
					.toString());
			throw new OperationNotPossibleException(RejectedOperation.SAVE, newVersion.getName(), msg);
		}
		XmVersionPickedElementPO pickedElement = vcAPI.findVersionPickedElement(sessionId, IdUtilPO.asPO(newVersion),
				latestPicker.getId(), false);
		if (pickedElement == null) {
			String msg = String.format("Trying to save element with id '%s' but there is no latest picked element.",
					newVersion.getId().toString());
			throw new ServerInternalErrorException(msg, newVersion.getName(), null);
		}
		// Branch and version are both copied, since the new version may sit on the picker's target
		// branch.
		pickedElement.setVersionId(newVersion.getId().getVersionId());
		pickedElement.setBranchId(newVersion.getId().getBranchId());
	}

	// applies the new version ids to the elements, relations and SO data of the context
	private void updateVersions(SaveContext saveContext, Map<Long, IElementVersionPO> newVersions) {
		// Without new versions nothing is retargeted and no change log entries are written.
		if (newVersions.isEmpty()) {
			return;
		}
		updateVersionsOfElements(saveContext.getUnmodifiableModifyElements(), newVersions);
		updateVersionsOfElements(saveContext.getUnmodifiableConvertElements(), newVersions);
		updateVersionsOfRelations(saveContext.getUnmodifiableNewRelations(), newVersions);
		updateVersionsOfRelationIds(saveContext.getUnmodifiableRelationsToDelete(), newVersions);
		updateVersionsOfModifySODatas(saveContext.getUnmodifiableModifySOData(), newVersions);

		// Change log entries are written only for new versions of relation sources that are not
		// among the context's elements. Example: a new relation from element 7, with 7 not in the
		// context and versioned here, yields an entry for 7.
		Set<Long> missingIdsForCLEs = new HashSet<Long>();
		missingIdsForCLEs.addAll(IdUtilPO.fromIdAsPOSet1(saveContext.getUnmodifiableNewRelations()));
		missingIdsForCLEs.addAll(IdUtilPO.fromAsPOSet1(saveContext.getUnmodifiableRelationsToDelete()));
		missingIdsForCLEs.removeAll(saveContext.getUnmodifiableElements().keySet());
		Set<IElementVersionPO> newVersionsWithoutCLE = new HashSet<IElementVersionPO>();
		for (Long missingId : missingIdsForCLEs) {
			IElementVersionPO newVersion = newVersions.get(missingId);
			if (newVersion != null) {
				newVersionsWithoutCLE.add(newVersion);
			}
		}
		createChangeLogEntries(newVersionsWithoutCLE);
	}

	// Updates version and branch ids of the changed elements
	private static void updateVersionsOfElements(Collection<IElementVersionPO> elements,
			Map<Long, IElementVersionPO> newVersions) {
		for (IElementVersionPO element : elements) {
			Long id = IdUtilPO.asPO(element);
			IElementVersionPO newVersion = newVersions.get(id);
			if (newVersion != null) {
				int versionId = newVersion.getId().getVersionId();
				int branchId = newVersion.getId().getBranchId();
				// Keeps the element id and takes the branch and version from the new version.
				element.setId(new IdObjBranchVersion(id, branchId, versionId));
				element.getElementVersion().setPublishComment("");
				// A detail also carries its element version, whose id must match, or the two would
				// point at different versions.
				if (element instanceof XmElementDetailPO) {
					element.getElementVersion().setId(new IdObjBranchVersion(id, branchId, versionId));
				}
			}
		}
	}

	private static void updateVersionsOfRelations(Collection<XmElementRelationPO> relations,
			Map<Long, IElementVersionPO> newVersions) {
		for (XmElementRelationPO relation : relations) {
			Long id = IdUtilPO.fromAsPO(relation);
			IElementVersionPO newVersion = newVersions.get(id);
			if (newVersion != null) {
				// the persisted relations are copied when creating a new version,
				// the relations of the context are moved to the new version here
				relation.getId().setFromVersionId(newVersion.getId().getVersionId());
				relation.getId().setFromBranchId(newVersion.getId().getBranchId());
			}
		}
	}

	private static void updateVersionsOfModifySODatas(Collection<ModifySOData<?>> modifySOData,
			Map<Long, IElementVersionPO> newVersions) {
		for (ModifySOData<?> data : modifySOData) {
			// SO data is only flagged; its ids are not rewritten here.
			if (newVersions.containsKey(data.getPOId())) {
				data.setIsNewVersion();
			}
		}
	}

	private static void updateVersionsOfRelationIds(Collection<IdRelation> relationIds,
			Map<Long, IElementVersionPO> newVersions) {
		for (IdRelation relationId : relationIds) {
			Long id = IdUtilPO.fromAsPO(relationId);
			IElementVersionPO newVersion = newVersions.get(id);
			if (newVersion != null) {
				// The relation ids are changed in place, so the caller's collection sees the new
				// source version.
				relationId.setFromVersionId(newVersion.getId().getVersionId());
				relationId.setFromBranchId(newVersion.getId().getBranchId());
			}
		}
	}

	// only one allowed for key
	private static void addElements(Map<Long, IElementVersionPO> map, Collection<IElementVersionPO> elements) {
		for (IElementVersionPO element : elements) {
			addElement(map, element);
		}
	}

	// only one allowed for key; replaces an existing plain version entry
	private static void addElement(Map<Long, IElementVersionPO> map, IElementVersionPO element) {
		Long id = IdUtilPO.asPO(element);
		IElementVersionPO existing = map.get(id);
		// An empty slot or a plain version is replaced; an existing detail is kept. Example:
		// adding a version and then a detail keeps the detail, and adding a detail and then a
		// version also keeps the detail.
		if (existing == null || existing instanceof XmElementVersionPO) {
			map.put(id, element);
		}
	}

	private void createChangeLogEntries(Collection<IElementVersionPO> newVersions) {
		AuthChange authChange = new AuthChange(sessionId);
		String username = authChange.getCurrentUserFullName();
		IExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(sessionId);
		// Uses the creation time of the entity manager, so every entry written in one transaction
		// gets the same date.
		long transactionDate = provider.getCurrentEntityManagerCreationTime();
		ChangeLogEntryCreator creator = new ChangeLogEntryCreator(sessionId, username, transactionDate);
		for (IElementVersionPO version : newVersions) {
			creator.createChangeLogModify(version);
		}
	}
}
