/*
 * Holds the per-save state used while elements are mapped and written: a cache of one
 * SaveSOExecutor per source object class, a lazily loaded set of placeholder ids, and a RelatedPOs
 * collector for the element in progress. For each element, callers register relation kinds, add
 * target ids, then call updateRelationsAndGeneric to reconcile stored relations with the collected
 * ids. nextPO then starts a fresh collector for the next element. Reconciliation removes matched
 * ids from the per-kind sets, so the collected data cannot be reused afterwards.
 */
package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.bo.modelling.modelapi.checker.SynchronModelChecker;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSOExecutor;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.eclipse.emf.ecore.EObject;

/**
 * the various service to run the mapping for specific elements and create the checks including the changes to elements.
 */
public class SaveExecutorData {
	private static final ExamLogger LOG = ExamLogger.getLogger(SaveExecutorData.class);

	private final Map<Class<?>, SaveSOExecutor<EObject>> soExecutorMap = new HashMap<Class<?>, SaveSOExecutor<EObject>>();

	private final SaveExecutorContext seCtxt;

	private RelatedPOs relatedPOs = new RelatedPOs();

	/**
	 * Null until first needed; see allPlaceholderIds.
	 */
	private Set<Long> allPlaceholderIds = null;

	public SaveExecutorData(SaveExecutorContext seCtxt) {
		super();
		this.seCtxt = seCtxt;
		nextPO();
	}

	// === When having a finished relation ===

	/**
	 * @param possibleRelationTypes
	 *            the set of all relation types that concern this po - if the po has any of these relations
	 * @return true if the po has a relation of the given relation type {@link #nextPO()} was called
	 *         before!
	 */
	public boolean isAffected(Set<RelationKind> possibleRelationTypes) {
		// Works on a clone, so retainAll intersects without touching the registered kinds. For
		// example, registered {A,B} and asked about {B,C} gives {B}, so the result is true. It
		// tests registration only, not whether any id was collected.
		EnumSet<RelationKind> affectedRelationKinds = relatedPOs.getRelationKinds();
		affectedRelationKinds.retainAll(possibleRelationTypes);
		return !affectedRelationKinds.isEmpty();
	}

	/**
	 * when the collection of Relations and AnyReference is finished for an element, run the update
	 * <p>
	 * default modification is by resetting the relationships for the po to the current relationships!
	 */
	public void updateRelationsAndGeneric(IElementVersionPO po, Collection<Long> otherNewElements) {
		Validator validator = new Validator();

		// A fresh union over all kinds; ids in otherNewElements are dropped from it so they are
		// not checked for existence.
		Set<Long> allReferencedIds = relatedPOs.allReferencedIds();
		if (otherNewElements != null) {
			allReferencedIds.removeAll(otherNewElements);
		}
		if (!ElementKind.SYSTEM_CONFIGURATION.equals(po.getElementKind())
				&& !ElementKind.TEST_CAMPAIGN.equals(po.getElementKind())) {
			// no validation for sys-config and test campaigns
			Set<Long> validateRefs = new HashSet<Long>(allReferencedIds);
			// Stereotype and tag definition targets are left out of the existence check.
			RelatedPO relatedPO = relatedPOs.getRelatedPO(RelationKind.ASSIGNED_STEREOTYPE);
			if (relatedPO != null) {
				validateRefs.removeAll(relatedPO.getElementIds());
			}
			relatedPO = relatedPOs.getRelatedPO(RelationKind.ASSIGNED_TAG_DEFINITION);
			if (relatedPO != null) {
				validateRefs.removeAll(relatedPO.getElementIds());
			}
			validator.exists(po, validateRefs);
		}

		EnumSet<RelationKind> maintained = relatedPOs.getRelationKinds();

		EnumSet<RelationKind> toLoad = maintained.clone();
		boolean isStillGeneric = false;
		// Generic handling runs only when a placeholder-reference kind is registered; the flag
		// becomes true as soon as one of those kinds holds an id.
		boolean updateGeneric = isAffected(RelationKindUtil.ANY_REFERS_PLACEHOLDER);

		if (updateGeneric) {
			for (RelationKind relationKind : RelationKindUtil.ANY_REFERS_PLACEHOLDER) {
				RelatedPO relatedPO = relatedPOs.getRelatedPO(relationKind);
				if (relatedPO != null && !relatedPO.getElementIds().isEmpty()) {
					isStillGeneric = true;
					break;
				}
			}
			if (!isStillGeneric) {
				// With no collected placeholder references, the other placeholder kinds are loaded
				// too, so that a stored relation of an unregistered kind can still mark the
				// element generic in the loop below.
				toLoad.addAll(RelationKindUtil.ANY_REFERS_PLACEHOLDER);
			}
		}
		// load the relations of the object - unless it's a "anyRefersPlaceholder" when we already know the answer ...
		Long fromId = IdUtilPO.asPO(po);
		List<XmElementRelationPO> relations = seCtxt.getME().findRelation(fromId, IdUtil.NULLID_PO, toLoad);

		List<XmElementRelationPO> deletedRelations = new ArrayList<XmElementRelationPO>(relations.size());
		for (XmElementRelationPO relation : relations) {
			// Relations starting in another branch are neither kept nor deleted.
			if (relation.getId().getFromBranchId() != po.getId().getBranchId()) {
				continue;
			}

			RelationKind relationKind = relation.getId().getRelationType();
			if (!maintained.contains(relationKind)) {
				isStillGeneric = true;
				continue;
			}
			RelatedPO relatedPO = relatedPOs.getRelatedPO(relationKind);
			// existing relations are kept, the remaining ids are created below
			Long id = IdUtilPO.toAsPO(relation);
			// A matching id is removed from the collected set and its row is kept; a row without a
			// match is deleted. For example, collected {5,7} with stored rows to 5 and 9: 9 is
			// deleted, 5 is kept, and 7 remains for creation.
			if (relatedPO != null && !relatedPO.getElementIds().remove(id)) {
				deletedRelations.add(relation);
			}
		}

		List<XmElementRelationPO> createdRelations = new ArrayList<XmElementRelationPO>(allReferencedIds.size());
		IdObjBranchVersion fromElemId = IdUtilPO.asVersion(po);

		for (RelationKind relationKind : maintained) {
			RelatedPO relatedPO = relatedPOs.getRelatedPO(relationKind);
			if (relatedPO == null) {
				continue;
			}
			// Only ids left after matching reach here, so each one becomes a new relation; a null
			// result from createRelation is skipped.
			for (Long toId : relatedPO.getElementIds()) {
				XmElementRelationPO relationPO = StructureUtil.createRelation(fromElemId, relationKind, toId);
				if (relationPO != null) {
					createdRelations.add(relationPO);
				}
			}
		}

		// Deletes run first, and their ids are passed on so the checker of new relations treats
		// those rows as gone.
		deleteRelations(deletedRelations);
		createRelations(createdRelations, IdUtilPO.idAsRelSet1(deletedRelations));

		if (updateGeneric) {
			// The generic flag is written only when placeholder kinds were registered.
			po.setGeneric(isStillGeneric);
		}
	}

	/**
	 * reset the collected relations for the next element.
	 */
	public void nextPO() {
		relatedPOs = new RelatedPOs();
	}

	// ---- managing the SaveSOExecutor ----

	public SaveSOExecutor<EObject> getSaveSOExecutor(EObject so) {
		@SuppressWarnings("unchecked")
		Class<? extends EObject> soClass = (Class<? extends EObject>) so.getClass();
		SaveSOExecutor<EObject> saveSOExecutor = soExecutorMap.get(soClass);
		if (saveSOExecutor == null) {
			// One executor is created per concrete class and reused for every later object of that
			// class.
			saveSOExecutor = SaveExecutorFactory.getSaveSOExecutor(so, seCtxt);
			soExecutorMap.put(soClass, saveSOExecutor);
		}
		return saveSOExecutor;
	}

	public RelatedPOs getRelatedPOs() {
		return relatedPOs;
	}

	public boolean isPlaceholderId(Long id) {
		return allPlaceholderIds().contains(id);
	}

	private Set<Long> allPlaceholderIds() {
		Set<Long> placeholderIds = allPlaceholderIds;
		if (placeholderIds == null) {
			// Loaded once per SaveExecutorData; later calls, including rememberNewPlaceholders,
			// use and extend this same set.
			placeholderIds = seCtxt.getME().findAllPlaceholderIds();
			allPlaceholderIds = placeholderIds;
		}
		return placeholderIds;
	}

	private void createRelations(List<XmElementRelationPO> createdRelations, Set<IdRelation> deleteRelations) {
		// start checks
		SynchronModelChecker checker = new SynchronModelChecker(null, createdRelations, deleteRelations);

		EntityManager em = seCtxt.getEm();
		boolean flushFailed = false;
		for (XmElementRelationPO relation : createdRelations) {
			// Each new relation is checked before it is persisted.
			checker.checkRelation(relation, CheckMode.ALL);
			em.persist(relation);
		}
		seCtxt.getCleCreator().createChangeLogCreate(createdRelations);
	}

	private void deleteRelations(List<XmElementRelationPO> deletedRelations) {
		// An empty list returns early, so no delete change log is written for it.
		if (deletedRelations.isEmpty()) {
			return;
		}

		for (XmElementRelationPO relation : deletedRelations) {
			seCtxt.getEm().remove(relation);
		}

		seCtxt.getCleCreator().createChangeLogDelete(deletedRelations);
	}

	public void rememberNewPlaceholders(Collection<IElementVersionPO> elements) {
		for (IElementVersionPO po : elements) {
			if (po.getElementKind() == ElementKind.PLACEHOLDER) {
				// Adding to the cached set lets isPlaceholderId recognise placeholders created in
				// this save without another load; this triggers the initial load if none has
				// happened yet.
				allPlaceholderIds().add(IdUtilPO.asPO(po));
			}
		}
	}

}
