/*
 * Builds and persists change log entries for one transaction, with one entry per element id and
 * branch. The public create methods first look for an entry that this creator already made
 * (createdCLEs). If there is none, they persist a new XmChangeLogEntryPO together with a
 * properties SO. They then add changed features or created and deleted relations to the SO and
 * call flush to write it back into the entry. Every new entry is stamped with the session, user
 * and timestamp passed to the constructor. Domain lookups per branch are cached for the lifetime
 * of the creator.
 */
package de.vw.exam.server.bo.modelling.modelapi.cle;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionBranchPOAccessor;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.common.util.VirtualChangedFeatureHelper;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.generatordata.XmChangeLogEntryPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.XmChangeKind;
import de.vw.exam.server.data.design.po.types.XmProcessingState;
import de.vw.exam.server.data.design.so.gen.ChangeLogEntrySO;
import de.vw.exam.server.data.design.so.gen.GenMeta;
import de.vw.exam.server.data.design.so.gen.RelationSO;
import de.vw.exam.server.data.design.util.ChangedFeatureConverter;
import de.vw.exam.server.data.design.util.ChangedFeatures;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.common.log.SyslogCode;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.eclipse.jdt.annotation.Checks;

/**
 * Create and fill ChangeLogEntries.
 */
public class ChangeLogEntryCreator {

	/* Session Info */
	private final String sessionId;
	private final String userName;
	/**
	 * Copied unchanged into the transaction timestamp of every entry this creator creates.
	 */
	private final long transactionDate;

	/* Helpers */
	private final ModelElement modelElement;
	/**
	 * Used only to resolve the domain of a branch when an entry's version picker is chosen.
	 */
	private final VersionBranchPOAccessor branchPOAccessor;

	/**
	 * Pairs a persisted entry with its properties SO. Changes made to the SO reach the entry only
	 * when flush is called.
	 */
	private class CLEHolder {
		private final XmChangeLogEntryPO cle;
		private final ChangeLogEntrySO propertiesSO;

		CLEHolder(XmChangeLogEntryPO cle, ChangeLogEntrySO propertiesSO) {
			this.cle = cle;
			this.propertiesSO = propertiesSO;
		}

		XmChangeLogEntryPO getCle() {
			return cle;
		}

		ChangeLogEntrySO getPropertiesSO() {
			return propertiesSO;
		}

		/**
		 * Returns the holder itself so that creating and flushing can be chained.
		 */
		CLEHolder flush() {
			SOGetterSetter.setChangeLogEntryPropertiesSO(cle, propertiesSO);
			return this;
		}
	}

	/* All created changeLogEntries, indexed by IdObjBranch */
	private final Map<IdObjBranch, CLEHolder> createdCLEs = new HashMap<>();
	/**
	 * Caches the domain id per branch id. When a branch has no domain, NULLID_PO is stored in
	 * place of null.
	 */
	private final Map<Integer, Long> branch2Domain = new HashMap<>();

	/**
	 * Constructor
	 * @param sessionId sessionId
	 * @param userName user
	 * @param transactionDate Date
	 */
	public ChangeLogEntryCreator(String sessionId, String userName, long transactionDate) {
		this.sessionId = sessionId;
		this.userName = userName;
		this.transactionDate = transactionDate;
		modelElement = new ModelElement();
		branchPOAccessor = new VersionBranchPOAccessor(sessionId);
	}

	/**
	 * Create change log create for a given newly created element: create a changeLogEntry and fill its properties
	 * @param element Element
	 */
	public void createChangeLogCreate(IElementVersionPO element) {
		// Flushed at once so that the kind, UUID, original name, version picker and parent set
		// during creation are written into the entry.
		CLEHolder holder = createChangeLogEntry(element, XmChangeKind.CREATE);
		holder.flush();
	}

	/**
	 * Subroutine for creating a changeLogEntry on assignRelation even for parent element. Also fill the relations.
	 * 
	 * @param relations Relations
	 */
	public void createChangeLogCreate(Collection<XmElementRelationPO> relations) {
		// determine relations grouped by element
		Map<Long, List<XmElementRelationPO>> map = new HashMap<>(relations.size());
		// Groups the relations by source element id, so each source element gets a single entry
		// that lists all of its new relations.
		for (XmElementRelationPO relation : relations) {
			Long fromId = IdUtilPO.fromAsPO(relation);
			CollectionUtil.getList(map, fromId, 0).add(relation);
		}

		for (Map.Entry<Long, List<XmElementRelationPO>> entry : map.entrySet()) {
			Long fromId = entry.getKey();
			XmElementRelationPO firstRelation = entry.getValue().get(0);
			// Reuses an entry already made in this creator for the source element and branch. For
			// example, an element created in the same transaction receives the relations in its
			// CREATE entry.
			CLEHolder holder = getChangeLogEntry(firstRelation);
			if (holder == null) {
				// look up from Element
				IdObjBranchVersion id = IdUtilPO.fromAsVersion(firstRelation);
				List<IdObjBranchVersion> ids = Arrays.asList(new IdObjBranchVersion[] { id });
				// Looked up by the source end's id, branch and version with no kind filter. If the
				// element is missing or has no version, the relations from this source are not
				// logged.
				IElement element = modelElement.getElementsByIdBranchVersion(ids, null, false).get(fromId);
				if (element == null || !element.hasVersion()) {
					continue;
				}
				// If no entry exists yet, the source element is logged as modified by the new
				// relations.
				holder = createChangeLogEntry(element.getIElementVersionPO(), XmChangeKind.MODIFY);
			}
			// Into SO
			ChangeLogEntrySO propertiesSO = holder.getPropertiesSO();
			for (XmElementRelationPO relation : entry.getValue()) {
				addCreatedRelationSO(relation, propertiesSO);
			}
			// Flushed only after every relation of this source has been added to the SO.
			holder.flush();
		}
	}

	/**
	 * Subroutine for creating a changeLogEntry on removeRelation even for parent element. Also fill the relations.
	 * 
	 * @param relations Relations
	 */
	public void createChangeLogDelete(Collection<XmElementRelationPO> relations) {
		// determine relations grouped by element
		Map<Long, List<XmElementRelationPO>> map = new HashMap<Long, List<XmElementRelationPO>>(relations.size());
		// Same grouping as for created relations, so each source element gets one entry listing
		// its removed relations.
		for (XmElementRelationPO relation : relations) {
			Long fromId = IdUtilPO.fromAsPO(relation);
			List<XmElementRelationPO> list = CollectionUtil.getList(map, fromId, 0);
			list.add(relation);
		}

		for (Map.Entry<Long, List<XmElementRelationPO>> entry : map.entrySet()) {

			Long fromId = entry.getKey();
			List<XmElementRelationPO> rels = entry.getValue();
			XmElementRelationPO firstRelation = entry.getValue().get(0);
			// An entry from this transaction is reused, so an element that was created or modified
			// earlier also carries its deleted relations.
			CLEHolder holder = getChangeLogEntry(firstRelation);
			if (holder == null) {
				// look up from Element
				IdObjBranchVersion id = IdUtilPO.fromAsVersion(firstRelation);
				List<IdObjBranchVersion> ids = Arrays.asList(new IdObjBranchVersion[] { id });
				IElement element = modelElement.getElementsByIdBranchVersion(ids, null, false).get(fromId);
				if (element == null || !element.hasVersion()) {
					continue;
				}
				// If the source element cannot be found or has no version, its relation removals
				// are skipped, as happens for creations.
				holder = createChangeLogEntry(element.getIElementVersionPO(), XmChangeKind.MODIFY);
			}
			// Into SO
			ChangeLogEntrySO propertiesSO = holder.getPropertiesSO();
			for (XmElementRelationPO relation : rels) {
				addDeletedRelationSO(relation, propertiesSO);
			}
			// Writes the deleted relation list into the entry.
			holder.flush();
		}
	}

	/**
	 * Create change log modify for a given changed modifiable or version element: update changeLogEntry and fill its changed features
	 * @param element Element
	 */
	public void createChangeLogModify(IElementVersionPO element) {
		CLEHolder holder = getChangeLogEntry(element);
		if (holder == null) {
			// A new MODIFY entry is opened only when relevant features changed. An existing entry
			// is merged even if the new changes are not relevant.
			if (!hasChangedFeatures(element)) {
				return; // no relevant changed features
			}
			holder = createChangeLogEntry(element, XmChangeKind.MODIFY);
		}

		// Into SO
		ChangeLogEntrySO propertiesSO = holder.getPropertiesSO();
		addChangeFeatures(element, propertiesSO);
		holder.flush();
	}

	/**
	 * Create change log delete for a given deleted element: update delete changeLogEntry.
	 * @param element Element
	 */
	public void createChangeLogDelete(IElementVersionPO element) {
		CLEHolder holder = getChangeLogEntry(element);
		// No flush is needed here because the change kind is a field of the entry itself, not of
		// the SO. For example, a create followed by a delete in the same transaction leaves one
		// entry with kind DELETE.
		if (holder != null) {
			/*
			 * A changeLogEntry was already created for this element in this transaction; only its change kind is updated.
			 */
			holder.getCle().setChangeKind(XmChangeKind.DELETE);
		} else {
			// create new delete cle
			holder = createChangeLogEntry(element, XmChangeKind.DELETE);
			holder.flush();
		}
	}

	private CLEHolder addChangeLogEntry(IElementVersionPO element, CLEHolder holder) {
		IdObjBranch key = IdUtilPO.asBranch(element);
		// Map.put returns the holder that was already stored under this key. createChangeLogEntry
		// uses that return value to detect duplicates.
		return createdCLEs.put(key, holder);
	}

	private Long getDomainForBranch(int branchId) {
		Integer branchID = Integer.valueOf(branchId);
		Long domainId = branch2Domain.get(branchID);
		// On a cache miss, the branch is read once. The value returned is the branch's domain id
		// as read, while the cache stores NULLID_PO for a missing domain.
		if (domainId == null) {
			XmVersionBranchPO branch = branchPOAccessor.getBranch(branchId);
			domainId = branch.getDomainId();
			branch2Domain.put(branchID, domainId == null ? IdUtil.NULLID_PO : domainId);
		}
		return domainId;
	}

	private CLEHolder getChangeLogEntry(XmElementRelationPO relation) {
		IdRelation fromId = relation.getId();
		// The key is built from the relation's source element and branch, so it finds the entry
		// created for that source element.
		IdObjBranch key = new IdObjBranch(fromId.getFromElementId(), fromId.getFromBranchId());
		return createdCLEs.get(key);
	}

	private CLEHolder getChangeLogEntry(IElementVersionPO element) {
		IdObjBranch key = IdUtilPO.asBranch(element);
		return createdCLEs.get(key);
	}

	private CLEHolder createChangeLogEntry(IElementVersionPO element, XmChangeKind changeKind) {
		XmChangeLogEntryPO cle = new XmChangeLogEntryPO();

		// assign new Change Log Entry Id
		EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
		// The id is drawn per session and entity class. The entry is then persisted immediately,
		// before its properties SO has been filled.
		Long changeLogEntryId = IdGeneratorSharedUtil.generateNextId(sessionId, XmChangeLogEntryPO.class, em);
		cle.setId(IdUtil.asVAL(changeLogEntryId));
		IdObjBranchVersion id = element.getId();
		cle.setElementId(id.getElementId());
		cle.setBranchId(id.getBranchId());
		cle.setVersionId(id.getVersionId());
		cle.setCausingUser(userName);
		cle.setStatus(XmProcessingState.NEW);
		cle.setChangeKind(changeKind);
		cle.setTransactionTimestamp(transactionDate);

		em.persist(cle);
		ExamLogger.syslogDebug(SyslogCode.EDIT_ELEMENT, "%s on %d by %s", cle.getChangeKind().getName(), cle.getElementId(), cle.getCausingUser());

		// get element version data
		XmElementVersionPO elmtVersionPO = element.getElementVersion();

		ChangeLogEntrySO propertiesSO = SOGetterSetter.getChangeLogEntryPropertiesSO(cle);
		// getValue returns the old value when the feature changed in this transaction. For
		// example, after a rename from A to B, the original name is recorded as A.
		Object kind = getValue(elmtVersionPO, XmElementVersionPO.FEATURE_ELEMENT_KIND);
		Object oldName = getValue(elmtVersionPO, XmElementVersionPO.FEATURE_NAME);
		propertiesSO.setElementKind((ElementKind) kind);
		propertiesSO.setElementUUID(element.getUuid());
		propertiesSO.setOriginalName((String) oldName);

		Long domainId = getDomainForBranch(id.getBranchId());
		// Every domain, including the null-id domain, must have a version picker in the caller
		// context, because requireNonNull fails when none is found.
		VersionPicker picker = Checks.requireNonNull(CallerContext.getVersionPickerForDomain(domainId));
		propertiesSO.setVersionPickerId(IdUtil.asXML(picker.getId()));

		Object parent = getValue(elmtVersionPO, XmElementVersionPO.FEATURE_PARENT_ID);
		propertiesSO.setParentElementId(IdUtil.asXML((Long) parent));

		// find out, if a CLE already exists for this element and this transaction
		CLEHolder holder = new CLEHolder(cle, propertiesSO);
		// Callers look for an existing holder first. Reaching this exception therefore means an
		// entry for this element and branch was created twice.
		CLEHolder oldHolder = addChangeLogEntry(element, holder);
		if (oldHolder != null) {
			throw new IllegalStateException("Cannot create two valid ChangeLogEntries for one ElementId and Transaction");
		}
		return holder;
	}

	private static Object getValue(XmElementVersionPO elmtVersionPO, int featureId) {
		// Prefers the value held before the change, so the entry describes the element as it was
		// before this transaction.
		if (elmtVersionPO.isChangedFeature(featureId)) {
			return elmtVersionPO.getOldValue(featureId);
		}
		return elmtVersionPO.getValue(featureId);
	}

	private static boolean hasChangedFeatures(IElementVersionPO element) {
		// Only the relevant version features are counted. A plain element version has no detail
		// features, so its result depends on the version bits alone.
		BitSet versionBitSet = ChangedFeatures.getFeatures(element.getElementVersion().getChangedFeatures());
		ChangedFeatures.keepRelevantVersionFeatures(versionBitSet);
		if (element instanceof XmElementVersionPO) {
			return !versionBitSet.isEmpty();
		}
		BitSet detailBitSet = ChangedFeatures.getFeatures(element.getChangedFeatures());
		// Detail features are filtered by element kind. Either relevant set being non-empty is
		// enough to justify an entry.
		ChangedFeatures.keepRelevantDetailFeatures(element.getElementKind(), detailBitSet);
		return !detailBitSet.isEmpty() || !versionBitSet.isEmpty();
	}

	/**
	 * Note: propSO is modified in place
	 * @param element Element
	 * @param propSO propertiesSO
	 */
	private static void addChangeFeatures(IElementVersionPO element, ChangeLogEntrySO propSO) {
		// Additively combine new changes with existing changes in SO
		BitSet versions = ChangedFeatureConverter.fromString(propSO.getChangedElementVersionFeatures());
		// The bits are ORed with those already in the SO, so repeated modifications accumulate.
		// For example, bits {1} and then {3} give {1,3}, which are filtered to the relevant
		// version features before being stored.
		BitSet newVersionBitSet = ChangedFeatures.getFeatures(element.getElementVersion().getChangedFeatures());
		versions.or(newVersionBitSet);
		propSO.setChangedElementVersionFeatures(ChangedFeatures.getRelevantVersionFeaturesBitSet(versions));

		if (element instanceof XmElementVersionPO) {
			// Nothing more to do
			return;
		} else {
			BitSet details = ChangedFeatureConverter.fromString(propSO.getChangedElementDetailFeatures());
			BitSet newDetailBitSet = ChangedFeatures.getFeatures(element.getChangedFeatures());
			// Virtual detail features are added to the new bits before they are merged with the
			// stored detail bits.
			VirtualChangedFeatureHelper.setVirtualChangedDetailFeatures(element, newDetailBitSet);
			details.or(newDetailBitSet);
			// Into SO
			propSO.setChangedElementDetailFeatures(ChangedFeatures.getRelevantDetailFeatures(element.getElementKind(), details));
		}
	}

	// ------
	// methods for handling created and deleted relations
	// ------

	private static void addCreatedRelationSO(XmElementRelationPO relation, ChangeLogEntrySO propertiesSO) {
		// The relation is appended to the SO only. It reaches the entry when the caller flushes.
		RelationSO relationSO = createRelationSO(relation);

		// add relation to list of created relations
		propertiesSO.getCreatedRelations().add(relationSO);
	}

	private static void addDeletedRelationSO(XmElementRelationPO relation, ChangeLogEntrySO propertiesSO) {
		// Deleted relations use the same SO shape as created ones and go to a separate list.
		RelationSO relationSO = createRelationSO(relation);

		// add relation to list of deleted relations
		propertiesSO.getDeletedRelations().add(relationSO);
	}

	private static RelationSO createRelationSO(XmElementRelationPO relation) {
		RelationSO relationSO = GenMeta.FACTORY.createRelationSO();
		// Only the relation kind and the target id are stored, because the source is the element
		// that owns the entry.
		relationSO.setRelationKind(relation.getId().getRelationType());
		relationSO.setToElementId(IdUtilPO.toAsXML(relation));
		return relationSO;
	}
}
