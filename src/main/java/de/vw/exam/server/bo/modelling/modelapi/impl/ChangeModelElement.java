/*
 * Carries out the write side of the model API on persistence objects through the inherited JPA
 * EntityManager: it creates elements and relations, converts element kinds, modifies POs or shadow
 * objects, deletes or destroys element versions, and cleans up blobs, code metadata and problem
 * records. Most write paths run the same sequence. They check consistency with the
 * SynchronModelChecker, run a SavePOExecutor from SaveExecutorFactory with a SaveExecutorData that
 * collects affected relations, and record change-log entries through one shared
 * ChangeLogEntryCreator. The user name and transaction date fixed at construction stamp the
 * changes of one instance. Version pickers tie element versions to domains: creation adds picker
 * rows, deletion flags them as deleted, and destruction removes or reassigns them.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.bo.modelling.modelapi.checker.SynchronModelChecker;
import de.vw.exam.server.bo.modelling.modelapi.cle.ChangeLogEntryCreator;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.PickedElementPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionConfigPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionPickerPOAccessor;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorFactory;
import de.vw.exam.server.bo.modelling.modelapi.save.po.SavePOExecutor;
import de.vw.exam.server.bo.modelling.modelapi.save.so.SaveSOExecutor;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.MapElementKindToPODao;
import de.vw.exam.server.data.design.po.authorization.XmAuthRelUser2ElementPO;
import de.vw.exam.server.data.design.po.dao.structure.XmElementPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmSharedReadonlyBlobPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionPickedElementPODao;
import de.vw.exam.server.data.design.po.devel.ENativeQueries;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.server.data.design.util.IdGeneratorSharedUtil;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.Checks;

/**
 * One instance holds the authorization object, the change-log creator and the model checker for a
 * single transaction, so all calls on it share the same user, transaction date and checker state.
 */
public class ChangeModelElement extends AbstractPOAccessor implements IChangeModelElement {
	/**
	 * Used only to warn when deferring the icon foreign key fails.
	 */
	private final static ExamLogger LOG = ExamLogger.getLogger(ChangeModelElement.class);

	/**
	 * Leere Map fuer den Fall, dass keine weiteren POs bekannt sind.
	 */
	private static final Map<Long, IElementVersionPO> NO_POS_BY_ID = Collections.emptyMap();

	/**
	 * Debug-Schalter fuer die OraExc 2292; wird derzeit nicht ausgewertet.
	 */
	public final static boolean DEBUG_ORA_02292 = false;

	/**
	 * Erzeugt die ChangeLogEntries
	 */
	private final ChangeLogEntryCreator cleCreator;
	/**
	 * Prueft Aenderungen.
	 */
	private final IAuthChange authChange;
	/**
	 * The name of the current user
	 */
	private final String userName;
	/**
	 * Validiert Consistency Constraints.
	 */
	private final SynchronModelChecker modelChecker;

	/**
	 * Starts with empty transaction state, so the model checker knows of no elements or relations
	 * from earlier in the transaction.
	 */
	public ChangeModelElement(final String sessionId, final IAuthChange authChange) {
		this(sessionId,
				new HashMap<Long, IElementVersionPO>(),
				new HashSet<XmElementRelationPO>(),
				new HashSet<IdRelation>(),
				authChange);
	}

	/**
	 * The three collections go straight to the SynchronModelChecker, so later consistency checks
	 * can take into account the elements and relations the caller already has in its transaction.
	 */
	public ChangeModelElement(final String sessionId, final Map<Long, IElementVersionPO> elementsInTA, final Collection<XmElementRelationPO> newRelations, final Collection<IdRelation> oldRelations, final IAuthChange authChange) {
		super(sessionId);

		this.authChange = authChange;
		// Read once and reused. It must be set before the ChangeLogEntryCreator is built on the
		// next line, because that creator receives it together with the inherited transactionDate.
		userName = authChange.getCurrentUserFullName();
		this.cleCreator = new ChangeLogEntryCreator(sessionId, this.userName, this.transactionDate);
		modelChecker = new SynchronModelChecker(elementsInTA, newRelations, oldRelations);
	}

	@Override
	public Long generateId(final Class<?> clazz) {
		// Ids are drawn per entity class through this session and its EntityManager.
		return IdGeneratorSharedUtil.generateNextId(sessionId, clazz, em);
	}

	/**
	 * Konvertiert die gegebenen Elemente in eine andere Elementart.
	 * 
	 * @param elements
	 * 		The elements to convert.
	 * 
	 * @return 
	 * 		The converted elements in this instance's TA, or an empty list if nothing was given.
	 */
	@Override
	public List<IElementVersionPO> convertElements(final List<IElementVersionPO> elements) {
		final List<IElementVersionPO> convertedElements;
		// Null or empty input returns an immutable empty list without touching the database.
		if (elements != null && !elements.isEmpty()) {
			// This ModelElement reads the persisted version and detail as they were before
			// conversion, and later feeds the full-name fetchers.
			final IModelElement modelElement = new ModelElement(sessionId);
			final Map<Long, String> oldImplSerializedMap = new HashMap<Long, String>();
			// This must run before the save loop, because it removes the old details and fills
			// oldImplSerializedMap, which the change-log step at the end needs.
			convertedElements = doConvertElements(elements, oldImplSerializedMap, modelElement);
			// One context is shared by all executors in this call, so they write with the same
			// user, date and change-log creator.
			final SaveExecutorContext seCtxt = new SaveExecutorContext(em, this.sessionId, this.authChange.getCurrentUserFullName(), this.transactionDate, this.cleCreator);
			final SaveExecutorData seData = new SaveExecutorData(seCtxt);
			for (final IElementVersionPO element : elements) {
				// Checks all features of each element, not only the changed ones.
				modelChecker.checkPO(element, CheckMode.ALL);
				// Registers these relation kinds with the related-PO collector before the executor
				// collects the affected relations of the element.
				seData.getRelatedPOs().addRelationKind(RelationKind.OPERATION_REFERS);
				// ---- Platzhalter
				seData.getRelatedPOs().addRelationKind(RelationKind.DETAIL_REFERS_PLACE_HOLDER);
				final SavePOExecutor<IElementVersionPO> savePOExecutor = SaveExecutorFactory.getSavePOExecutor(element.getClass(), seCtxt);
				final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, element);
				savePOExecutor.collectAffectedRelations(element, seData);
				// NO_POS_BY_ID means the executor gets no other POs of the batch to look up.
				savePOExecutor.doSave(fullName, element, NO_POS_BY_ID, seData);
				savePOExecutor.updateLastWrite(element);
				// Null means no ids of other new elements are passed, unlike createPOs.
				seData.updateRelationsAndGeneric(element, null);
				// Advances the collector to the next element; it is called after each element.
				seData.nextPO();
			}
			// Change-log entries are written only after every element has been saved, with the old
			// flow implementations captured during conversion.
			convertElementsCreateCLEs(elements, oldImplSerializedMap);
		} else {
			convertedElements = Collections.emptyList();
		}
		return convertedElements;
	}

	/**
	 * For each element it loads the persisted version by id, reads the old kind, and loads the old
	 * detail only if that kind has a detail table. A null old kind skips the detail lookup.
	 */
	private List<IElementVersionPO> doConvertElements(final List<IElementVersionPO> elements, final Map<Long, String> oldImplSerializedMap, final IModelElement modelElement) {
		final List<IElementVersionPO> convertedElements = new ArrayList<>();
		for(final IElementVersionPO newElement : elements){
			final Long id = IdUtilPO.asPO(newElement);
			final XmElementVersionPO persistentElementVersionPO = modelElement.getElementVersionPOById(id);
			final ElementKind oldKind = persistentElementVersionPO.getElementKind();

			XmElementDetailPO persistentElementDetailPO = null;
			if(oldKind != null && MapElementKindToPODao.hasDetail(oldKind)){
				persistentElementDetailPO = modelElement.getElementDetailPOById(id, oldKind);
			}
			// For targets that are not model domains, the old detail row is removed, because a new
			// detail object is persisted for the element further down. Model domains keep their
			// detail.
			if (! ElementKindUtil.MODEL_DOMAINS.contains(newElement.getElementKind())) {
				if (persistentElementDetailPO != null) {
					em.remove(persistentElementDetailPO);
				}
			}

			// For flow details, the old serialized implementation is kept under the element id, so
			// the change log can show the implementation changing from old to new.
			if (persistentElementDetailPO != null && persistentElementDetailPO instanceof XmAbstractFlowPO) {
				oldImplSerializedMap.put(id, ((XmAbstractFlowPO)persistentElementDetailPO).getImplementationSerialized());
			}
	
			final XmElementVersionPO convertedElement;
	
			// The merged, managed copy is the one returned and collected, not the caller's object.
			convertedElement = (XmElementVersionPO) em.merge(newElement.getElementVersion());
			// When the kind was recorded as changed, the managed copy is first set back to the old
			// kind. With recording on it then gets the new kind, so the recorded change runs from
			// old kind to new kind, and recording is switched off again.
			if(newElement.getElementVersion().isChangedFeature(XmElementVersionPO.FEATURE_ELEMENT_KIND)){
				convertedElement.setElementKind((ElementKind) newElement.getElementVersion().getOldValue(XmElementVersionPO.FEATURE_ELEMENT_KIND));
				convertedElement.setEnableRecordChanges(true);
				convertedElement.setElementKind(newElement.getElementKind());
				convertedElement.setEnableRecordChanges(false);
			}
			convertedElements.add(convertedElement);

			// A element that is already managed must have again its Detail managed as well.
			if (! ElementKindUtil.MODEL_DOMAINS.contains(newElement.getElementKind())) {
				// The detail is linked to the managed version and persisted as a new entity,
				// replacing the row removed above.
				if(newElement instanceof XmElementDetailPO){
					((XmElementDetailPO) newElement).setElementVersion(convertedElement);
					em.persist(newElement);
				}
			}
		}
		return convertedElements;
	}

	/**
	 * Walks the elements in input order and writes one modify entry for each.
	 */
	private void convertElementsCreateCLEs(final List<IElementVersionPO> elements, final Map<Long, String> oldImplSerializedMap) {
		for(int i = 0; i < elements.size(); i++){
			final IElementVersionPO element = elements.get(i);
			// For flows, the implementation change is replayed. With recording off the old value
			// from the map is restored, then with recording on the new value is set again, so the
			// change log sees the difference. The map yields null if the element had no flow
			// detail before conversion.
			if(element instanceof XmAbstractFlowPO){
				final XmAbstractFlowPO abstractFlowPO = (XmAbstractFlowPO) element;
				final String newImplSer = abstractFlowPO.getImplementationSerialized();
				element.setEnableRecordChanges(false);
				abstractFlowPO.setImplementationSerialized(oldImplSerializedMap.get(IdUtilPO.asPO(abstractFlowPO)));
				element.setEnableRecordChanges(true);
				abstractFlowPO.setImplementationSerialized(newImplSer);
			}
			this.cleCreator.createChangeLogModify(element);
		}
	}

	@Override
	public List<IElementVersionPO> createPOs(final List<IElementVersionPO> elements, final boolean reuseElementPOs, final boolean publishImmediately) {
		// Null or empty input returns an immutable empty list.
		if (elements == null || elements.isEmpty()) {
			return Collections.emptyList();
		}

		final ModelElement modelElement = new ModelElement(sessionId);
		// Collects the ids of all new elements in this batch. It is later passed to
		// updateRelationsAndGeneric so it knows which ids belong to the batch.
		final Set<Long> otherNewElementIds = new HashSet<Long>(elements.size());

		for (final IElementVersionPO element : elements) {
			// New elements get the user name and transaction date fixed at construction.
			element.setLastWriteBy(this.userName);
			element.setLastWriteDate(this.transactionDate);

			// Each element is persisted together with its XmElementPO, version, detail and
			// attachment blob as needed.
			persistElementDetailAndBlobIfNeeded(element, reuseElementPOs);
			otherNewElementIds.add(IdUtilPO.asPO(element));
		}

		// Neue Version in den Latest-Picker der jeweiligen Domain eintragen
		final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
		// Each new version is entered into the Latest picker of its own domain right away.
		for (final IElementVersionPO element : elements) {
			final Long domainId = element.getDomainId();
			final long elementId = IdUtilPO.asVAL(element);
			final int versionId = element.getId().getVersionId();
			// The Latest picker comes from the CallerContext. A domain without one aborts the
			// whole call with NonExistentVersionException before any later elements get picker
			// rows.
			VersionPicker latest = CallerContext.getVersionPickerForDomain(domainId);
			if(latest == null){
				throw new NonExistentVersionException(domainId);
			}
			// Immediately push element version into Latest picker
			final XmVersionPickedElementPO rel = new XmVersionPickedElementPO();
			// The picker row is keyed by picker id and element id and records the branch of the
			// Latest picker and the version of the new element.
			final int branchId = latest.getTargetBranchId();
			rel.setBranchId(branchId);
			rel.setId(new IdPickerElementRelation(latest.getId(), elementId));
			rel.setVersionId(versionId);
			// Nur in den Latest
			em.persist(rel);
			// With publishImmediately, a second row with the same branch and version goes into the
			// Latest-published picker of that branch.
			if (publishImmediately) {
				final XmVersionPickerPO published = vpa.findVersionPicker(branchId, VersionPickerKind.LATEST_PUBLISHED);
				final XmVersionPickedElementPO pubRel = new XmVersionPickedElementPO();
				pubRel.setBranchId(branchId);
				pubRel.setId(new IdPickerElementRelation(published.getId(), elementId));
				pubRel.setVersionId(versionId);
				// Nur in den Latest published
				em.persist(pubRel);
			}
		}

		// Writes the new elements and picker rows to the database before the change-log entries
		// are created and before checks and relation processing run.
		em.flush();
		for (final IElementVersionPO element : elements) {
			this.cleCreator.createChangeLogCreate(element);
		}

		final SaveExecutorContext seCtxt = new SaveExecutorContext(em, this.sessionId, this.authChange.getCurrentUserFullName(), this.transactionDate, this.cleCreator);
		final SaveExecutorData seData = new SaveExecutorData(seCtxt);
		// New placeholders are registered before any element is checked or saved.
		seData.rememberNewPlaceholders(elements);
		checkPOAndProcessRelations(elements, modelElement, otherNewElementIds, seCtxt, seData);
		// Returns the caller's list and objects, not merged copies.
		return elements;
	}

	/**
	 * If reuseElementPOs is null, the code looks up the XmElementPO in the database and reuses it
	 * when found. TRUE always merges the element and FALSE always persists it as new. The order is
	 * element, then version and blob for details, then the object itself.
	 */
	public void persistElementDetailAndBlobIfNeeded(final IElementVersionPO element, final Boolean reuseElementPOs) {
		final XmElementPO elmt = element.getElement();
		final boolean reuse = reuseElementPOs != null ? reuseElementPOs.booleanValue() : XmElementPODao.INSTANCE.find(em, elmt.getId()) != null;
		final XmElementVersionPO elementVersion = element.getElementVersion();

		if (reuse) {
			// The managed instance returned by merge is set back on the version, so the persisted
			// version refers to the managed element.
			elementVersion.setElement((XmElementPO) em.merge(elmt));
		} else {
			em.persist(elmt);
		}

		// For details, the version is a separate entity and must be persisted before the detail
		// itself. For a plain version, the final persist on the object covers it.
		if (element instanceof XmElementDetailPO) {
			em.persist(elementVersion);
			if (element instanceof XmAttachmentPO) {
				final XmSharedReadonlyBlobPO content = ((XmAttachmentPO) element).getContent();
				if (content != null) {
					// Nur persistieren, wenn die DB dieses Blob noch nicht kennt
					if (XmSharedReadonlyBlobPODao.INSTANCE.find(em, content.getId()) == null) {
						em.persist(content);
					}
				}
			}
		}

		em.persist(element);
	}

	/**
	 * For each element it runs a full consistency check, collects the affected relations, saves
	 * with the executor for the element's class, and then updates relations with the ids of the
	 * other new elements before moving on to the next element.
	 */
	public void checkPOAndProcessRelations(final List<IElementVersionPO> elements, final ModelElement modelElement, final Collection<Long> otherNewElementIds,
			final SaveExecutorContext seCtxt, final SaveExecutorData seData) {
		for (final IElementVersionPO element : elements) {
			// Consistency Constraints pruefen
			modelChecker.checkPO(element, CheckMode.ALL);

			final SavePOExecutor<IElementVersionPO> savePOExecutor = SaveExecutorFactory.getSavePOExecutor(element.getClass(), seCtxt);
			final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, element);
			savePOExecutor.collectAffectedRelations(element, seData);
			savePOExecutor.doSave(
				fullName,
				element,
				NO_POS_BY_ID,		// justification: we are going to persist them, they don't need to be fetched
				seData);
			
			seData.updateRelationsAndGeneric(element, otherNewElementIds);
			seData.nextPO();
		}
	}

	@Override
	public void createRelations(final Collection<XmElementRelationPO> relations) {
		// Null or empty input does nothing.
		if (relations == null || relations.isEmpty()) {
			return;
		}

		final ModelElement modelElement = new ModelElement(sessionId);
		// The default picker id is used for every domain-to-domain relation created in this call.
		final Long defaultPickerId = SpecialModelElements.getDefaultPickerId(modelElement);

		for (final XmElementRelationPO relation : relations) {
			// The element on the from side of the relation is loaded and stamped as last written,
			// so adding a relation counts as a write to its source.
			final Long elementId = IdUtilPO.fromAsPO(relation);
			final XmElementVersionPO element = modelElement.getElementVersionPOById(elementId);
			// Each relation is checked before it is persisted. A failing check stops the loop with
			// the earlier relations already persisted.
			modelChecker.checkRelation(relation, CheckMode.ALL);
			element.setLastWriteBy(this.userName);
			element.setLastWriteDate(this.transactionDate);

			em.persist(relation);

			// Domain/Model Relations
			if (RelationKind.DOMAIN_TO_DOMAIN.equals(relation.getId().getRelationType())) {
				final IdRelation relId = relation.getId();
				final XmModelDomainRelationPO domRel = new XmModelDomainRelationPO();
				final IdVersionRelation domRelId = new IdVersionRelation();
				domRelId.setFromElementId(relId.getFromElementId());
				domRelId.setFromBranchId(relId.getFromBranchId());
				domRelId.setFromVersionId(relId.getFromVersionId());
				domRelId.setToElementId(relId.getToElementId());
				domRelId.setPickerId(IdUtil.asVAL(defaultPickerId));
				domRel.setId(domRelId);
				em.persist(domRel);
			}
		}

		// One change-log call covers all relations after they have all been persisted.
		this.cleCreator.createChangeLogCreate(relations);
	}

	@Override
	public void deletePOs(final Collection<Long> deletePoIds, final Collection<IdPickerElementRelation> deletePickerIds) {
		// The ids to handle are the deletePoIds plus the element id of each picker relation. An id
		// present in both inputs appears twice, so it gets two delete entries in the change log.
		final List<Long> allPoIds = new ArrayList<>();
		if (deletePoIds != null) {
			allPoIds.addAll(deletePoIds);
		}
		for(final IdPickerElementRelation rel : deletePickerIds){
			allPoIds.add(IdUtil.asPO(rel.getElementId()));
		}
		// Nothing to delete returns before flushing.
		if (allPoIds.isEmpty()) {
			return;
		}
		// Flushes pending changes first, so the element lookup below sees them.
		em.flush();

		final ModelElement modelElement = new ModelElement();
		final Map<Long, IElement> elements = modelElement.getElementById(allPoIds, null, true);
		// Pruefen, ob geloescht werden darf
		for (final IElement po : elements.values()) {
			// Every element is checked before anything is changed, so one forbidden deletion stops
			// the whole call.
			modelChecker.checkDeletePO(po.getVersion());
		}
		// Softlocks koennen alle freigegeben werden
		authChange.deleteSoftLock(IdUtilElement.asBranchList1(elements));
		deleteProblemsInCurrentConfig(allPoIds);
		for(final Long id : allPoIds){
			final IElement element = elements.get(id);
			final IElementVersionPO elmt = element.getIElementVersionPO();
			this.cleCreator.createChangeLogDelete(elmt);
		}
		// Elements in deletePoIds are only flagged as deleted in their picker rows, while the
		// given picker relations are removed outright.
		doDeletePOs(deletePoIds);
		XmVersionPickedElementPODao.INSTANCE.deleteByIds(em, deletePickerIds);
	}

	@Override
	public void destroyPOs(final Collection<Long> poIds, final Map<IdPickerElementRelation, IdObjBranchVersion> reassignPickerData, final Map<Long, IElementVersionPO> knownElements) {
		// Wenn was geloescht werden soll
		if (poIds == null || poIds.isEmpty()) {
			return;
		}

		// Flushes pending changes so the element lookup and the removal queries see them.
		em.flush();

		// knownElements must not be null, because getElements and the loop below read from it.
		final Map<Long, IElement> elements = getElements(poIds, knownElements);

		// Pruefen, ob geloescht werden darf
		for (final IElement po : elements.values()) {
			modelChecker.checkDeletePO(po.getVersion());
		}

		authChange.deleteSoftLock(IdUtilElement.asBranchList1(elements));

		// Code metadata and problem records of the elements are removed before the element rows
		// themselves.
		deleteCodeInCurrentConfig(elements.values());
		deleteProblemsInCurrentConfig(poIds);

		for (final Long id : poIds) {
			final IElement element = elements.get(id);
			final IElementVersionPO elmt = element.getIElementVersionPO();
			final IElementVersionPO knownElmt = knownElements.get(id);
			// If the caller's known copy belongs to a different domain than the stored element,
			// the change log records the known copy. Otherwise it records the stored one.
			if (knownElmt != null && !Objects.equals(knownElmt.getDomainId(), elmt.getDomainId())) {
				this.cleCreator.createChangeLogDelete(knownElmt);
			} else {
				this.cleCreator.createChangeLogDelete(elmt);
			}
		}

		final ModelElement modelElement = new ModelElement();
		doDestroyPOs(poIds, elements, modelElement, reassignPickerData);

		// Drops all cached XmAuthRelUser2ElementPO entries from the shared cache, so later reads
		// of them go to the database.
		em.getEntityManagerFactory().getCache().evict(XmAuthRelUser2ElementPO.class);
	}

	/**
	 * Liefert die Elemente zu den gegebenen IDs. Bekannte Elemente werden ueber ihre Branch/Version geladen,
	 * die uebrigen ueber ihre ID.
	 */
	private static Map<Long, IElement> getElements(final Collection<Long> poIds, final Map<Long, IElementVersionPO> knownElements) {
		// Splits the ids into those the caller already holds, which are looked up by their exact
		// branch and version, and the rest, which are looked up by element id. Both results are
		// merged into one map keyed by element id.
		final List<Long> missingElementIds = new ArrayList<Long>();
		final List<IdObjBranchVersion> knownIds = new ArrayList<IdObjBranchVersion>();
		for (final Long id : poIds) {
			final IElementVersionPO existingElement = knownElements.get(id);
			if (existingElement == null) {
				missingElementIds.add(id);
			} else {
				knownIds.add(existingElement.getId());
			}
		}

		// Alle Infos ueber die Elemente besorgen
		final ModelElement modelElement = new ModelElement();
		final Map<Long, IElement> existingElements = modelElement.getElementsByIdBranchVersion(knownIds, null, true);
		final Map<Long, IElement> elements = modelElement.getElementById(missingElementIds, null, true);

		elements.putAll(existingElements);
		return elements;
	}

	/**
	 * For each element it handles every picker that references its version. Without a reassignment
	 * the picker row is deleted. With one, the row is pointed to the given branch and version and
	 * flagged as deleted. For example, picker 7 and element 42 form the key (7, 42). The detail is
	 * removed before the version. reassignPickerData must not be null.
	 */
	private void doDestroyPOs(final Collection<Long> poIds, final Map<Long, IElement> elements, final ModelElement modelElement, final Map<IdPickerElementRelation, IdObjBranchVersion> reassignPickerData) {
		boolean flushFailed = false;
		for (final Long id : poIds) {
			final IElement element = elements.get(id);

			final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(this.sessionId);
			final Collection<Long> pickerIds = vpa.getVersionPickersByElementVersionId(element.getVersion().getId());

			final XmVersionPickedElementPODao dao = XmVersionPickedElementPODao.INSTANCE;
			for(final Long pickerId :pickerIds){
				final IdPickerElementRelation rel = new IdPickerElementRelation(pickerId.longValue(), id.longValue());
				final IdObjBranchVersion newVersion = reassignPickerData.get(rel);
				if (newVersion == null) {
					dao.deleteByIds(em, Collections.singleton(rel));
				} else {
					// A reassignment requires an existing picker row; requireNonNull throws if the
					// DAO finds none.
					final XmVersionPickedElementPO pickedElement = Checks.requireNonNull(dao.find(em, rel));
					pickedElement.setVersionId(newVersion.getVersionId());
					pickedElement.setBranchId(newVersion.getBranchId());
					pickedElement.setDeleted(true);
					em.persist(pickedElement);
				}

			}

			if (element.hasVersionDetail()) {
				em.remove(element.getDetail());
			}
			em.remove(element.getVersion());
		}
	}

	@SuppressWarnings("boxing")
	private void doDeletePOs(final Collection<Long> poIds) {
		final PickedElementPOAccessor pea = new PickedElementPOAccessor(this.sessionId);
		Collection<XmVersionPickedElementPO> pickedElements = pea.findVersionPickedElements(poIds, false);

		for (final XmVersionPickedElementPO pick : pickedElements) {
			pick.setDeleted(true);
		}
	}

	@Override
	public void deleteOrphanedBlobs() {
		// The database kind is derived from the model name in the session id and selects the
		// dialect-specific SQL. That SQL runs over the EntityManager's connection, and a
		// SQLException is converted by ConnectionWrapper.
		final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(this.sessionId));
		final String sql = ENativeQueries.XMSHAREDREADONLYBLOBPO_DELETE_UNREFERENCED.get(dbKind);
		final ConnectionWrapper conn = new ConnectionWrapper(em);
		try (final PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.executeUpdate();
		} catch (final SQLException e) {
			throw ConnectionWrapper.convertException(e);
		}
	}

	/**
	 * Deletes code metadata in two passes. The first removes rows by element id within the current
	 * configuration and pickers. The second removes rows by exact element, branch and version. An
	 * empty collection does nothing.
	 */
	private void deleteCodeInCurrentConfig(final Collection<IElement> elements) {
		if (elements.size() <= 0) {
			return;
		}

		final List<IdObjBranchVersion> ids = new ArrayList<IdObjBranchVersion>(elements.size());
		final List<Long> elementIds = new ArrayList<Long>(elements.size());
		for (final IElement element : elements) {
			elementIds.add(element.getPOId());
			ids.add(element.getVersion().getId());
		}

		// The current model configuration id is added to the caller's picker ids before the set is
		// enlarged by CallerContextExtended.
		Collection<Long> configOrPickerIds = CallerContext.getPickerIds();
		final Long modelConfigId = CallerContext.getCurrentModelConfigurationId();
		if (modelConfigId != null) {
			configOrPickerIds.add(modelConfigId);
		}
		configOrPickerIds = CallerContextExtended.enlargePickerIds(configOrPickerIds);

		// Keeps each IN list at 1000 ids at most. For example, 2500 ids run as three updates of
		// 1000, 1000 and 500.
		for (final List<Long> part : QueryUtil.partition(elementIds, 1000)) {
			final Query query = em.createNamedQuery("XmCodeMetaPO.delBy.ElementIdConfigPickerId");
			query.setParameter("elementId", part);
			query.setParameter("configOrPickerId", configOrPickerIds);
			query.executeUpdate();
		}

		for (final IdObjBranchVersion id : ids) {
			final Query query = em.createNamedQuery("XmCodeMetaPO.delBy.ElementVersion");
			query.setParameter("elementId", IdUtil.asPO(id.getElementId()));
			query.setParameter("branchId", IdUtilBranch.asPO(id.getBranchId()));
			query.setParameter("versionId", IdUtilBranch.asPO(id.getVersionId()));
			query.executeUpdate();
		}
	}

	@Override
	public void deleteProblemsInCurrentConfig(final Collection<Long> elementIds) {
		if(elementIds.isEmpty()){
			return;
		}

		final List<Long> configOrPickerIds = new ArrayList<>();
		final Long modelConfigId = CallerContext.getCurrentModelConfigurationId();
		if (modelConfigId != null) {
			configOrPickerIds.add(modelConfigId);
		}
		configOrPickerIds.addAll(CallerContext.getCurrentPickerIDs());

		// Problems auch aus den Versionconfigs loeschen, die die Latest-Picker der Domains enthalten
		final ModelElement me = new ModelElement(this.sessionId);
		final Map<Long, XmElementPO> elementMap = me.findElementById(elementIds);
		// Elements without a domain add nothing, and with no domains the version-config lookup is
		// skipped.
		final Set<Long> domainIds = elementMap.values().stream()
				.map(XmElementPO::getDomainId)
				.filter(domainId -> domainId != null)
				.collect(Collectors.toCollection(HashSet::new));
		if (!domainIds.isEmpty()) {
			final VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(this.sessionId);
			final List<XmVersionPickerPO> pickerPOs = vpa.findVersionPickersByDomain(domainIds, VersionPickerKind.LATEST.getSingleton(), false);
			if (!pickerPOs.isEmpty()) {
				final VersionConfigPOAccessor vca = new VersionConfigPOAccessor(this.sessionId);
				final Set<Long> versionConfigsContainingPickerId = vca.getVersionConfigsContainingPickerIds(IdUtilPO.idAsPOList0(pickerPOs), null, true);
				configOrPickerIds.addAll(versionConfigsContainingPickerId);
			}
		}

		deleteProblems(elementIds, configOrPickerIds);
	}
	
	/**
	 * Loescht alle Problems fuer die Elemente in den angegebenen Versionconfigs und/oder Pickern.
	 * @param elementIds
	 * @param configOrPickerIds
	 */
	@Override
	public void deleteProblems(final Collection<Long> elementIds, final Collection<Long> configOrPickerIds) {
		if(elementIds.size() <= 0){
			return;
		}

		for (List<Long> part : QueryUtil.partition(elementIds, 1000)) {
			final Query query = em.createNamedQuery("XmModelInconsistencyPO_deleteByElementIdConfigPickerId");
			// Parameterliste auf eine der festen Groessen vergroessern
			if( part.size() < 1000 ) {
				part = QueryUtil.enlarge(part, new int[]{1, 4, 16, 64, 250, 1000});
			}
			query.setParameter("id", part);
			query.setParameter("configOrPickerId", CallerContextExtended.enlargePickerIds(configOrPickerIds));
			query.executeUpdate();
		}
	}

	@Override
	public void deleteRelations(final Collection<IdRelation> relationsToDelete) {
		// Null or empty input does nothing.
		if (relationsToDelete == null || relationsToDelete.isEmpty()) {
			return;
		}

		final ModelElement modelElement = new ModelElement();
		final Map<IdRelation, XmElementRelationPO> relationPOs = modelElement.findRelation(relationsToDelete);
		final Map<IdRelation, XmModelDomainRelationPO> domRelPOs = modelElement.findDomainRelation(relationsToDelete);

		boolean flushFailed = false;
		for (final IdRelation idRel : relationsToDelete) {
			final XmElementRelationPO relationPO = relationPOs.get(idRel);
			// Ids with no stored relation are skipped and produce no change-log entry.
			if (relationPO == null) {
				continue;
			}
			final Long elementId = IdUtilPO.fromAsPO(relationPO);
			// As in createRelations, the source element is stamped as last written.
			final XmElementVersionPO element = modelElement.getElementVersionPOById(elementId);

			checkRightsToDeleteRelation(modelElement, relationPO);

			element.setLastWriteBy(this.userName);
			element.setLastWriteDate(this.transactionDate);

			final XmModelDomainRelationPO domRelPO = domRelPOs.get(idRel);
			// The matching domain relation, if any, is removed before the relation itself.
			if (domRelPO != null) {
				em.remove(domRelPO);
			}
			em.remove(relationPO);
		}

		// The change log covers every relation found, after all removals have been issued.
		this.cleCreator.createChangeLogDelete(relationPOs.values());
	}

	/**
	 * Beim Loeschen einer Parametrierung eines Flows durch ein ParameterSet muessen alle
	 * Kompositionen mit dieser Zuweisung beschreibbar sein.
	 */
	private void checkRightsToDeleteRelation(final ModelElement modelElement, final XmElementRelationPO relationPO) {
		// Only flow-parameterized-by-parameter-set relations need this. Every composition using
		// that assignment goes through checkWritableWithoutSoftLock, which identifies them by the
		// flow's and parameter set's XML ids.
		if (!RelationKind.FLOW_PARAMETERIZED_BY_PARAMETER_SET.equals(relationPO.getId().getRelationType())) {
			return;
		}

		final String testFlowId = IdUtilPO.fromAsXML(relationPO);
		final String parameterSetId = IdUtilPO.toAsXML(relationPO);

		final Set<IElementVersionPO> compositionsWithAssignment = modelElement.findCompositionsWithAssignment(testFlowId, parameterSetId);
		for (final IElementVersionPO composition : compositionsWithAssignment) {
			final Long poId = IdUtilPO.asPO(composition);
			this.authChange.checkWritableWithoutSoftLock(poId);
		}
	}

	@Override
	public XmAttachmentPO modifyAttachmentBlob(final XmAttachmentPO attachment, final XmSharedReadonlyBlobPO newBlobToCreate) {
		// The new blob is persisted before the attachment is modified, so the merged attachment
		// can refer to it. It is persisted even when the attachment is null.
		if (newBlobToCreate != null) {
			em.persist(newBlobToCreate);
		}
		final XmAttachmentPO result = modifyPO(attachment);
		return result;
	}

	@Override
	public void deleteBlobs(final Collection<XmSharedReadonlyBlobPO> blobsToDelete) {
		// Null or empty input does nothing.
		if (blobsToDelete == null || blobsToDelete.isEmpty()) {
			return;
		}

		// Sammeln der BlobIds
		final Set<Integer> ids = new HashSet<Integer>(blobsToDelete.size());
		// Null entries are skipped and duplicate ids collapse in the set.
		for (final XmSharedReadonlyBlobPO oldBlob : blobsToDelete) {
			if (oldBlob != null) {
				final int id = oldBlob.getId();
				ids.add(id);
			}
		}

		// Laden und loeschen
		final Map<Integer, XmSharedReadonlyBlobPO> pos = XmSharedReadonlyBlobPODao.INSTANCE.find(em, ids);
		for (final XmSharedReadonlyBlobPO po : pos.values()) {
			em.remove(po);
		}
	}

	@Override
	public <T extends IElementVersionPO> T modifyPO(final T element) {
		// A null element is returned unchanged.
		if(element == null){
			return element;
		}

		final Map<Class<?>, SavePOExecutor<?>> executorMap = new HashMap<Class<?>, SavePOExecutor<?>>(1);
		// The caller's previous EntityManager is used only to assert that the element is no longer
		// attached to it.
		final EntityManager emOfCaller = ExamEntityManagerProvider.getInstance(sessionId).getEntityManagerBeforeCurrent();
		final T mergedPO = modifyPO(emOfCaller, element, executorMap, NO_POS_BY_ID);
		return mergedPO;
	}

	@Override
	public <T extends IElementVersionPO> List<IElementVersionPO> modifyPOs(final Collection<T> elements) {
		List<IElementVersionPO> result;

		if(elements == null || elements.isEmpty()){
			result = Collections.emptyList();
		} else{
			// One executor per concrete class is reused across the batch.
			final Map<Class<?>, SavePOExecutor<?>> executorMap = new HashMap<Class<?>, SavePOExecutor<?>>();
			final EntityManager emOfCaller = ExamEntityManagerProvider.getInstance(sessionId).getEntityManagerBeforeCurrent();
			// All elements are indexed by id, and that map is handed to each save.
			final Map<Long, T> map = IdUtilPO.idAsMap0(elements);
			@SuppressWarnings("unchecked")
			final Map<Long, IElementVersionPO> allPOsById = (Map<Long, IElementVersionPO>) (Map<Long, ?>) map;

			result = new ArrayList<IElementVersionPO>();
			for(final T po : elements){
				final T mergedPO = modifyPO(emOfCaller, po, executorMap, allPOsById);
				result.add(mergedPO);
			}
		}
		return result;
	}

	/**
	 * Assertions only run when enabled. An element without recorded changes is returned as given,
	 * unmerged and unchecked. Otherwise only the changed features are checked, the element is
	 * saved, the version of a detail is merged first, and the managed merged copy is returned.
	 */
	private <T extends IElementVersionPO> T modifyPO(final EntityManager emOfCaller, final T po,
			final Map<Class<?>, SavePOExecutor<?>> executorMap,
			final Map<Long, IElementVersionPO> allPOsById) {

		// Das PO darf nicht mehr im Persistence-Context des Aufrufers haengen
		if(emOfCaller != null){
			assert !emOfCaller.contains(po): "Das Element " + po.getId() + " ist noch Teil des PersistenceContexts des Aufrufers";
		}

		assert po.isRecording() : "Die Änderungen des Elements wurden nicht aufgezeichnet!";

		if(!hasPOAnyChanges(po)){
			return po;
		}
		modelChecker.checkPO(po, CheckMode.CHANGED_FEATURES_ONLY);

		final SavePOExecutor<T> savePOExecutor = getSavePOExecutor(po, executorMap);

		savePOExecutor.save(po, allPOsById);
		// Bei Details auch die Version mergen
		if (po instanceof XmElementDetailPO) {
			em.merge(((XmElementDetailPO) po).getElementVersion());
		}
		final T mergedPO = em.merge(po);
		return mergedPO;
	}

	@SuppressWarnings("unchecked")
	public <T extends IElementVersionPO> SavePOExecutor<T> getSavePOExecutor(final T po, final Map<Class<?>, SavePOExecutor<?>> executorMap) {
		@SuppressWarnings("rawtypes")
		final Class<? extends IElementVersionPO> poClass = po.getClass();
		SavePOExecutor<T> savePOExecutor = (SavePOExecutor<T>) executorMap.get(poClass);
		if (savePOExecutor == null) {
			savePOExecutor = SaveExecutorFactory.getSavePOExecutor(poClass, new SaveExecutorContext(em, this.sessionId, this.authChange.getCurrentUserFullName(), this.transactionDate, this.cleCreator));
			executorMap.put(poClass, savePOExecutor);
		}
		return savePOExecutor;
	}

	private static boolean hasPOAnyChanges(final IElementVersionPO po) {
		// A detail counts as changed if either it or its version has changed features. Any other
		// PO must be an XmElementVersionPO, or the cast fails.
		if (po instanceof XmElementDetailPO) {
			final XmElementDetailPO detailPO = (XmElementDetailPO) po;
			XmElementVersionPO versionPO = detailPO.getElementVersion();
	
			assert versionPO.isRecording() : "Die Änderungen des Elements wurden nicht aufgezeichnet!";

			// Beim modifizieren genuegt mir hier, ob was geaendert wurde ...
			if (detailPO.getChangedFeatures().isEmpty() && versionPO.getChangedFeatures().isEmpty()) {
				return false;
			}
		} else {
			final XmElementVersionPO versionPO = (XmElementVersionPO) po;

			final Collection<Integer> changedFeatures = versionPO.getChangedFeatures();
			if (changedFeatures.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Wendet die Aenderungen der Shadow-Objects auf die zugehoerigen POs an.
	 * Die Aenderungen werden pro PO gesammelt, die POs geladen, die optimistischen
	 * Locks geprueft und die POs in der Reihenfolge der uebergebenen Daten gespeichert.
	 * 
	 * @param modifySODatas
	 * @return die geaenderten POs, oder eine leere Liste, wenn nichts uebergeben wurde
	 */
	@Override
	public List<IElementVersionPO> modifySOs(final List<ModifySOData<?>> modifySODatas) {
		final List<IElementVersionPO> elementPOs;
		// Null or empty input returns an immutable empty list.
		if( modifySODatas == null || modifySODatas.isEmpty()){
			elementPOs = Collections.emptyList();
		}else{
			final Map<Class<?>, SavePOExecutor<?>> executorMap = new HashMap<Class<?>, SavePOExecutor<?>>();

			final SaveExecutorContext seCtxt = new SaveExecutorContext(em, this.sessionId, this.authChange.getCurrentUserFullName(), this.transactionDate, this.cleCreator);
			final SaveExecutorData seData = new SaveExecutorData(seCtxt);
			// Sammeln nach ELEMENT
			final Map<Long, ModifySODataPerPO> perPO = new HashMap<Long, ModifySODataPerPO>(modifySODatas.size());
		
			// Groups the modifications by PO id. The list for each PO keeps the input order of its
			// entries.
			for(final ModifySOData<?> saveData : modifySODatas){
				final Long id = saveData.getPOId();
				ModifySODataPerPO modifies = perPO.get(id);
				if(modifies == null){
					modifies = new ModifySODataPerPO();
					perPO.put(id, modifies);
				}
				@SuppressWarnings("unchecked")
				final
				ModifySOData<EObject> saveData2 = (ModifySOData<EObject>) saveData;
				modifies.add(saveData2);
			}

			final ModelElement modelElement = seCtxt.getME();

			// POs laden und Versionen pruefen
			loadPOsAndCheckVersions(executorMap, seData, perPO, modelElement);

			elementPOs = processModifySODatas(modifySODatas, seData, perPO, modelElement);
		}
		return elementPOs;
	}

	private void loadPOsAndCheckVersions(final Map<Class<?>, SavePOExecutor<?>> executorMap, final SaveExecutorData seData, final Map<Long, ModifySODataPerPO> perPO, final ModelElement modelElement) {
		// Runs over the grouped POs in HashMap order. It fills the executor array, loads the
		// element, and stores the PO executor on the group for the processing step.
		for(final ModifySODataPerPO modifies : perPO.values()){
			final List<ModifySOData<EObject>> list = modifies.getModifies();

			final SaveSOExecutor<EObject>[] saveSOExecutors = modifies.createSaveSOExecutorsArray();

			final IElementVersionPO element = loadPOAsRequiredBySaveSOExecutors(seData, modelElement, modifies, list,
					saveSOExecutors);
			
			final SavePOExecutor<IElementVersionPO> savePOExecutor = getSavePOExecutor(element, executorMap);
			modifies.setSavePOExecutor(savePOExecutor); 

			final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, element);
			// Optimistische Locks pruefen
			checkOptimisticLocks(list, saveSOExecutors, element, savePOExecutor, fullName);
		}
	}

	private static IElementVersionPO loadPOAsRequiredBySaveSOExecutors(
			final SaveExecutorData seData,
			final ModelElement modelElement,
			final ModifySODataPerPO modifies,
			final List<ModifySOData<EObject>> list,
			final SaveSOExecutor<EObject>[] saveSOExecutors) {
		// The detail is loaded if any executor writes to it. The allowed kinds are the
		// intersection over all executors, so executors allowing {X, Y} and {Y, Z} leave only {Y}.
		// The id is taken from the entries, which all share it through the grouping.
		boolean needsDetail = false;
		EnumSet<ElementKind> andTypes = EnumSet.copyOf(ElementKindUtil.ELEMENT_ALL);

		final int size = list.size();
		Long id = null;
		for(int i = 0; i < size; i++){
			final ModifySOData<?> saveData = list.get(i);
			// ELEMENT-ID, bei allen Eintraegen dieselbe
			id = saveData.getPOId();
			final SaveSOExecutor<EObject> saveSOExecutor = seData.getSaveSOExecutor(saveData.getSO());
			saveSOExecutors[i] = saveSOExecutor;
			if(saveSOExecutor.writesToDetailPO()){
				needsDetail = true;
			}
			final Set<ElementKind> possible = saveSOExecutor.possibleElementKinds();
			andTypes.retainAll(possible);
		}
		return modifies.loadElement(modelElement, id, needsDetail, andTypes);
	}

	private static void checkOptimisticLocks(final List<ModifySOData<EObject>> list, final SaveSOExecutor<EObject>[] saveSOExecutors,
			final IElementVersionPO element, final SavePOExecutor<IElementVersionPO> savePOExecutor, final IFullNameFetcher fullName) {
		final int size = list.size();
		for(int i = 0; i < size; i++){
			final ModifySOData<?> saveData = list.get(i);
			final int lockV = saveData.getLockv();
			final SaveSOExecutor<EObject> saveSOExecutor = saveSOExecutors[i];
			// The lock version is compared with the detail when the executor writes to the detail,
			// and otherwise with the element version.
			if(saveSOExecutor.writesToDetailPO()){
				savePOExecutor.checkOptimisticLock(fullName, element, lockV);
			}else{
				savePOExecutor.checkOptimisticLock(fullName, element.getElementVersion(), lockV);
			}
		}
	}

	private List<IElementVersionPO> processModifySODatas(final List<ModifySOData<?>> modifySODatas, final SaveExecutorData seData, final Map<Long, ModifySODataPerPO> perPO,
			final ModelElement modelElement) {
		final List<IElementVersionPO> elementPOs = new ArrayList<IElementVersionPO>();
		// Bearbeiten in der gegebenen Reihenfolge der ModifySOData
		for (final ModifySOData<?> anchor : modifySODatas) {
			final Long id = anchor.getPOId();

			// Wichtig: Es muss auch ausgeschlossen werden, dass die Instanz doppelt vorkommt (Es koennen Elemente mehrfach kommen ...)
			final ModifySODataPerPO modifies = perPO.put(id, null);
			if (modifies == null) {
				continue;
			}
			final IElementVersionPO element = modifies.getElement();
			final int size = modifies.getModifies().size();

			final SavePOExecutor<IElementVersionPO> savePOExecutor = modifies.getSavePOExecutor(); 
			final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, id);

			element.setEnableRecordChanges(true);
			// Setting the id to a blank value and back while recording marks the id as changed, so
			// the save treats the element as a new version. The version PO gets the same
			// treatment, so both share one version.
			if (anchor.isNewVersion()) {
				final IdObjBranchVersion currentId = element.getId();
				
				element.setId(new IdObjBranchVersion());
				element.setId(currentId);
				// Because the XmElementVersionPO and XmElementDetailPO of the same element must live in the same version
				element.getElementVersion().setId(new IdObjBranchVersion());
				element.getElementVersion().setId(currentId);
			}
			for(int i = 0; i < size; i ++ ){
				final ModifySOData<EObject> saveData = modifies.getModifies().get(i);
				final SaveSOExecutor<EObject> saveSOExecutor = modifies.getSaveSOExecutor(i);
				saveSOExecutor.setSO(fullName, element, saveData.getSO());
			}

			savePOExecutor.collectAffectedRelations(element, seData);
			// Beim modifizieren ist das AllPOsByIds nicht noetig, deshalb null
			savePOExecutor.doSave(
					fullName, element,
					null,
					seData);
			seData.updateRelationsAndGeneric(element, null);
			savePOExecutor.postSavePO(element);
			seData.nextPO();
			elementPOs.add(element);

			// The changed features are checked only after the element has been saved.
			modelChecker.checkPO(element, CheckMode.CHANGED_FEATURES_ONLY);
		}
		return elementPOs;
	}

	@Override
	public void relaxIconForeignKeyConstraint( final boolean relaxedIconForeignKeyConstraint ){
		// False does nothing.
		if( !relaxedIconForeignKeyConstraint ){
			return;
		}
		final DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
		String sql = null;

		// On Oracle and PostgreSQL, SET CONSTRAINTS ... DEFERRED moves the check of this foreign
		// key to commit for the current transaction. Other databases return without change.
		switch (dbKind) {
			case ORACLE:
			case POSTGRESQL:
				sql = "set constraints FKELMTVERSION2ICON deferred";
				break;
			//$CASES-OMITTED$
			default:
				return;
		}

		final ConnectionWrapper connection = new ConnectionWrapper(em);
		try (
			final Statement statement = connection.getStatement();
		) {
			statement.execute( sql );
		} catch (final SQLException e1) {
			LOG.warn(LogCode.ERR_MODELAPI_CREATE_INTERNAL, e1, "Cannot defer constraint using SQL \"" + sql + "\"");
		}
	}
}
