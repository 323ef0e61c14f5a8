package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.SpecialModelElements;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.MapElementKindToPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmElementVersionPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmModelDomainRelationPODao;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmModelDomainRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

/**
 * Accessor for element versions and their relations. Copies are made by detaching a loaded entity,
 * changing its key to the new branch and version, and persisting it again.
 */
public class ElementRelationPOAccessor extends AbstractPOAccessor {

	public ElementRelationPOAccessor(String sessionId) {
		super(sessionId);
	}

	/**
	 * Prepares an element for relation changes:
	 * <ul>
	 * <li>Checks which baseline is active
	 * <li>In baseline Latest : calls
	 * {@link #createNewVersionsForRelationUpdate(IElement, XmVersionPickedElementPO, int, Collection, Collection)}
	 * <li>In other baselines: only domain-to-domain relations are accepted, otherwise an exception is thrown
	 * </ul>
	 * <em>NOTE: </em> Make sure that the <tt>element</tt> is part of the currently active changeset! This ensures that
	 * in baseline LATEST, always the correct next version is being picked!
	 *
	 * @param element        Element
	 * @param relations      Relations to modify.
	 * @param excludeList    List of relation ids to be excluded from update.<br>
	 *                       If this is <tt>null</tt>, all relations will be changed.
	 *                       <em>Not</em> allowed to be passed with a more-than-1-sized
	 *                       <tt>relations</tt>-list!
	 */
	public void prepareElementRelationChange(
			final IElement element,
			final Collection<XmElementRelationPO> relations,
			final Collection<IdRelation> excludeList) {
		// Elements without a domain are left untouched: no version is created and no relation kind
		// is checked.
		Long domainId = element.getDomainId();
		if (domainId == null) {
			return;
		}
		VersionPicker configPicker = CallerContext.getVersionPickerForDomain(domainId);

		// Outside baseline LATEST, no new version is created. Every relation must be
		// DOMAIN_TO_DOMAIN, otherwise the whole change is rejected.
		if (VersionPickerKind.LATEST != configPicker.getPickerKind()) {
			for (XmElementRelationPO r : relations) {
				// Relations between domains may be changed outside of baseline LATEST
				if (!RelationKind.DOMAIN_TO_DOMAIN.equals(r.getId().getRelationType())) {
					throw new OperationNotPossibleException(RejectedOperation.SAVE, element.getName(), "Relation change can only be done in baseline Latest");
				}
			}
			return;
		}

		// Need to create a new version of element only if it has not yet been modified
		// in current session.

		Long id = element.getPOId();
		// New versions and the updated picked element go to the target branch of the domain's
		// picker, not necessarily the branch of the element's current version.
		int branchId = configPicker.getTargetBranchId();

		VersionPickerPOAccessor vpa = new VersionPickerPOAccessor(sessionId);
		VersionElementPOAccessor vea = new VersionElementPOAccessor(sessionId);

		XmVersionPickerPO latPicker = vpa.getVersionPicker(branchId, VersionPickerKind.LATEST);
		XmVersionPickerPO pubPicker = vpa.getVersionPicker(
				branchId,
				VersionPickerKind.LATEST_PUBLISHED);

		// The element counts as existing in the branch only if the LATEST_PUBLISHED picker has a
		// picked element for it.
		XmVersionPickedElementPO pubPicked = vea.findVersionPickedElement(id, IdUtilPO.asPO(pubPicker), false);
		if (pubPicked == null) {
			// Element not (yet) existing in branch
			return;
		}

		XmVersionPickedElementPO latPicked = vea.findVersionPickedElement(id, IdUtilPO.asPO(latPicker), false);

		// If both picked versions are not identical, element has already been copied
		if (pubPicked.getVersionId() != latPicked.getVersionId()) {
			return;
		}

		// Equal picked versions mean LATEST still shares the published version, so it gets its own
		// copy before relations change. A null excludeList becomes empty, so later contains()
		// calls need no null check.
		createNewVersionsForRelationUpdate(
				element,
				latPicked,
				branchId,
				relations,
				excludeList == null ? Collections.EMPTY_LIST : excludeList);
	}

	/**
	 * Deletes the element version with relations and domain relations to other element versions.
	 */
	public void deleteElementVersionWithRelations(IdObjBranchVersion elementVersion, ElementKind kind) {

		// Relation and domain relation rows of this version are removed before the version rows
		// they start from.
		deleteDomainRelations(elementVersion);

		deleteRelations(elementVersion);

		IdBasedDao<IdObjBranchVersion, ? extends IElementVersionPO> dao = MapElementKindToPODao.getDao(kind);

		List<IdObjBranchVersion> toDelete = CollectionUtil.newList(0);
		toDelete.add(elementVersion);
		dao.deleteByIds(em, toDelete);
		// For kinds with a detail DAO, the detail row and the base element version row are both
		// deleted. For the base DAO itself, the first delete covers it.
		if (!(dao instanceof XmElementVersionPODao)) {
			XmElementVersionPODao.INSTANCE.deleteByIds(em, toDelete);
		}
	}

	/**
	 * Duplicates a version of an element including Relations and DomainRelations.
	 *
	 * @return the {@link XmElementVersionPO} for the new version.
	 */
	public XmElementVersionPO duplicateElementVersionWithRelations(
			IdObjBranchVersion elementVersionToDuplicate,
			ElementKind kind, int newVersionId, int branchId) {

		IExamEntityManagerProvider instance = ExamEntityManagerProvider.getInstance(this.sessionId);
		IdBasedDao<IdObjBranchVersion, ? extends IElementVersionPO> dao = MapElementKindToPODao.getDao(kind);
		// Kept as the source key for the relation queries at the end, taken before the loaded
		// entity's id is changed below.
		IdObjBranchVersion sourceVersion = new IdObjBranchVersion(elementVersionToDuplicate);
		IElementVersionPO iElementVersionPO = dao.find(em, elementVersionToDuplicate);
		XmElementVersionPO elementVersionPO = iElementVersionPO.getElementVersion();

		// Detaching first makes persist insert a new row under the changed key, while the row of
		// the source version stays as it is.
		em.detach(elementVersionPO);
		// set new ID
		elementVersionPO.getId().setVersionId(newVersionId);
		elementVersionPO.getId().setBranchId(branchId);
		// copied versions start with lockVersion #0 (= default)
		elementVersionPO.setLockv((short)0);
		// copied versions do not have the status "published", so reset comment
		elementVersionPO.setPublishComment(null);
		// The copy gets the creation time of the current entity manager as write date.
		elementVersionPO.setLastWriteDate(instance.getCurrentEntityManagerCreationTime());
		AuthAccess authAccess = new AuthAccess(this.sessionId);
		elementVersionPO.setLastWriteBy(authAccess.getCurrentUserFullName());

		em.persist(elementVersionPO);
		// Only kinds whose DAO is not XmElementVersionPODao have a separate detail row. It gets
		// the same new branch and version id and a reset lock version.
		if (!(dao instanceof XmElementVersionPODao)) {
			// duplicate the detail version too
			em.detach(iElementVersionPO);
			iElementVersionPO.getId().setVersionId(newVersionId);
			iElementVersionPO.getId().setBranchId(branchId);
			iElementVersionPO.setLockv((short)0);
			em.persist(iElementVersionPO);
		}

		// create again the relations (duplicate them from old one) from this element:
		duplicateRelationsAndDomainRelations(sourceVersion, newVersionId, branchId);
		return elementVersionPO;
	}

	/**
	 * Finds all {@link XmElementRelationPO}s starting from this {@link XmElementVersionPO}
	 * that have one of the specified {@link RelationKind}s.
	 */
	public List<XmElementRelationPO> findRelationsFrom(IdObjBranchVersion id, Collection<RelationKind> relationKinds) {
		// Relation kinds are passed to the query as their numeric values, converted to short.
		Collection<Short> relationKindValues = CollectionUtil.newList(relationKinds.size());
		for (RelationKind relationKind : relationKinds) {
			relationKindValues.add((short) relationKind.getValue());
		}
		Query query = this.em.createNamedQuery("XmElementRelationPO.fromElementVersionByKind");
		query.setParameter("elementId", IdUtil.asPO(id.getElementId()));
		query.setParameter("branchId", IdUtilBranch.asPO(id.getBranchId()));
		query.setParameter("versionId", IdUtilBranch.asPO(id.getVersionId()));
		query.setParameter("relationKind", relationKindValues);
		@SuppressWarnings("unchecked")
		List<XmElementRelationPO> relations = query.getResultList();
		return relations;
	}

	/**
	 * Copies every relation and domain relation starting at the given version, so that it starts
	 * at the new version instead. Target ends are unchanged, and relations pointing to the old
	 * version from elsewhere are not copied.
	 */
	private void duplicateRelationsAndDomainRelations(IdObjBranchVersion elementVersionToDuplicate, int newVersionId,
			int branchId) {

		Long oldElementId = IdUtilPO.asPO(elementVersionToDuplicate);
		Integer oldBranchId = IdUtilBranch.asPO(elementVersionToDuplicate.getBranchId());
		Integer oldVersionId = elementVersionToDuplicate.getVersionId();

		// relations from this version:

		Query query = em.createNamedQuery("XmElementRelationPO.fromElementVersion");

		query.setParameter("elementId", oldElementId);
		query.setParameter("branchId", oldBranchId);
		query.setParameter("versionId", oldVersionId);
		@SuppressWarnings("unchecked")
		List<XmElementRelationPO> relations = query.getResultList();
		// Each row is detached and re-persisted with a new from-key, inserting a copy while the
		// row for the old version remains.
		for (XmElementRelationPO relation : relations) {
			em.detach(relation);
			IdRelation id = relation.getId();
			id.setFromVersionId(newVersionId);
			id.setFromBranchId(branchId);
			em.persist(relation);
		}

		// domain relations from this version

		query = em.createNamedQuery("XmModelDomainRelationPO.fromElementVersion");

		query.setParameter("elementId", oldElementId);
		query.setParameter("branchId", oldBranchId);
		query.setParameter("versionId", oldVersionId);
		@SuppressWarnings("unchecked")
		List<XmModelDomainRelationPO> domRelations = query.getResultList();
		for (XmModelDomainRelationPO relation : domRelations) {
			em.detach(relation);
			relation.getId().setFromVersionId(newVersionId);
			relation.getId().setFromBranchId(branchId);
			em.persist(relation);
		}
	}

	/**
	 * Bulk delete via executeUpdate. It bypasses the persistence context, so entities for these
	 * rows already loaded in em are not removed from it.
	 */
	private void deleteDomainRelations(IdObjBranchVersion id) {
		Query query = em.createNamedQuery("XmModelDomainRelationPO.deleteForElementVersion");
		query.setParameter("elementId", IdUtilPO.asPO(id));
		query.setParameter("branchId", IdUtilBranch.asPO(id.getBranchId()));
		query.setParameter("versionId", IdUtilBranch.asPO(id.getVersionId()));
		query.executeUpdate();
	}

	/**
	 * Deletes relations connecting specified {@link XmElementVersionPO} with other elements.
	 */
	private void deleteRelations(IdObjBranchVersion id) {
		Query query = em.createNamedQuery("XmElementRelationPO.deleteForElementVersion");
		query.setParameter("elementId", IdUtilPO.asPO(id));
		query.setParameter("branchId", IdUtilBranch.asPO(id.getBranchId()));
		query.setParameter("versionId", IdUtilBranch.asPO(id.getVersionId()));
		query.executeUpdate();
	}

	/**
	 * Copies the latest version of element to a new element version, and adjusts it's picked element in the latest
	 * baseline. Adds relations of elements from latest published configuration to the newly created elementversion.
	 * <p>
	 * Method is only called if element is currently not being modified/created.
	 *
	 * @param element        Element
	 * @param latestPicked   "Latest" picked element
	 * @param pickerBranchId ID of branch for which picked elements and versions are to be created.
	 * @param relations      Collection of relations
	 * @param excludeList    Relation IDs that shall <em>not</em> be
	 *                       added to the new versions.
	 */
	private void createNewVersionsForRelationUpdate(
			IElement element,
			XmVersionPickedElementPO latestPicked,
			int pickerBranchId,
			Collection<XmElementRelationPO> relations,
			Collection<IdRelation> excludeList) {

		final XmElementVersionPO elementVersionPO = element.getVersion();
		// The next version number follows the element's current version, e.g. version 4 gives
		// version 5, created in pickerBranchId.
		final int newVersionId = elementVersionPO.getId().getVersionId() + 1;

		// Duplicate latest element version entity (also for elements w/o detail version !)

		em.detach(elementVersionPO);

		elementVersionPO.getId().setBranchId(pickerBranchId);
		// Unlike duplicateElementVersionWithRelations, lock version, publish comment and writer
		// are kept as they are.
		elementVersionPO.getId().setVersionId(newVersionId);
		// Last write date is left unchanged.

		em.persist(elementVersionPO);

		if (element.hasVersionDetail()) {

			XmElementDetailPO elementDetailPO = element.getDetail();

			em.detach(elementDetailPO);

			elementDetailPO.getId().setBranchId(pickerBranchId);
			elementDetailPO.getId().setVersionId(newVersionId);

			em.persist(elementDetailPO);
		}

		// Update latest picked element to created element versions

		latestPicked.setBranchId(pickerBranchId);
		// LATEST now picks the new version. The picked element is changed in place, with no
		// persist call here.
		latestPicked.setVersionId(newVersionId);

		// Add element relations to new element versions

		createNewElementRelationVersions(elementVersionPO, newVersionId, pickerBranchId, relations, excludeList);
	}

	/**
	 * Adds new element relation versions to the specified new element version.
	 *
	 * @param relations   relations to copy; matching {@link XmModelDomainRelationPO DomainRelationPOs} are copied
	 *                    too if the element is a domain
	 * @param excludeList relation IDs that are not copied
	 */
	private void createNewElementRelationVersions(
			final XmElementVersionPO elementVersionPO,
			final int newVersionId,
			final int branchId,
			final Collection<XmElementRelationPO> relations,
			final Collection<IdRelation> excludeList) {

		// Domain relation keys use the default picker id. One key is collected per relation that
		// is not excluded.
		Long defaultPickerId = SpecialModelElements.getDefaultPickerId(new ModelElement());
		Set<IdVersionRelation> domainRelIds = CollectionUtil.newSet(relations.size());

		for (XmElementRelationPO r : relations) {
			// Excluded relations are neither copied nor used to look up domain relations.
			if (excludeList.contains(r.getId())) {
				// FIXME Dies nützt NICHTS, wenn mehrere neue Relationen hinzugefügt werden!
				// Wie macht man das statt dessen?
				continue;
			}
			// The key is built from r's id before that id is moved to the new version below.
			domainRelIds.add(IdUtilPO.asDomRel(r.getId(), IdUtil.asVAL(defaultPickerId)));
			em.detach(r);
			r.getId().setFromBranchId(branchId);
			r.getId().setFromVersionId(newVersionId);
			em.persist(r);
		}

		// Domain relations are only added if specified element is a domain.

		if (IdUtilPO.asPO(elementVersionPO).equals(elementVersionPO.getDomainId())) {

			Map<IdVersionRelation, XmModelDomainRelationPO> domRelations = XmModelDomainRelationPODao.INSTANCE
					.find(em, domainRelIds);

			if (!domRelations.isEmpty()) {

				for (XmModelDomainRelationPO dr : domRelations.values()) {
					em.detach(dr);
					dr.getId().setFromBranchId(branchId);
					dr.getId().setFromVersionId(newVersionId);
					em.persist(dr);
				}
			}
		}
	}
}
