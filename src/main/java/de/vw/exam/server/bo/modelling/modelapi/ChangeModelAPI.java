/*
 * Stateless EJB that applies every server-side change to the model: id generation, element and
 * relation creation, attribute and blob modification, deletion and destruction. Most mutating
 * methods follow the same order. First they gather the affected ids by required right, expand them
 * into a ParentHierarchy and check them through an AuthChange. Then SaveVersionUtil handles
 * versions, and only then does a ChangeModelElement, which carries that AuthChange, perform the
 * persistence work. save runs a SaveContext through a fixed sequence of steps, and saveThenDelete
 * and saveOnImport build on it.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IModelAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifyBlobData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.job.NullProgressMonitor;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ChangeModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.ElementImpl;
import de.vw.exam.server.bo.modelling.modelapi.api.model.GetBlobResult;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ChangeModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.IChangeModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.RefactorModelElement;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.dao.structure.XmElementPODao;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.AuthRight;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.eclipse.jdt.annotation.Checks;

/**
 * Server-side API to modify contents of the model.
 */
@Stateless
@Local(ChangeModelAPILocal.class)
@LocalBean
@EJB(name = "java:global/exam/ChangeModelAPILocal", beanInterface = ChangeModelAPILocal.class)
@ExamInterceptors({ CreateCurrentEntityManagerInterceptor.class })
public class ChangeModelAPI implements ChangeModelAPILocal {

	// Used to build every AuthChange and the RefactorModelElement in saveThenDelete.
	@EJB(lookup = "java:global/exam/VersionConfigAPILocal")
	private IVersionConfigAPI versionConfigAPI;

	// In this class it is read only by saveThenDelete, through getModelAPI.
	@EJB(lookup = "java:global/exam/ModelAPILocal")
	private IModelAPI modelAPI;

	// Checks.requireNonNull throws instead of returning null, so a missing injection fails at the
	// first use.
	protected IModelAPI getModelAPI() {
		return Checks.requireNonNull(this.modelAPI);
	}

	protected IVersionConfigAPI getVersionConfigAPI() {
		return Checks.requireNonNull(this.versionConfigAPI);
	}

	@Override
	public Long generateId(final String sessionId, final Class<?> clazz) {
		// No rights are checked here: the AuthChange gets only the session id, with no parent
		// hierarchy.
		ChangeModelElement cme = new ChangeModelElement(sessionId, new AuthChange(sessionId));
		return cme.generateId(clazz);
	}

	// REQUIRES_NEW gives each call its own transaction, which commits or rolls back apart from the
	// caller's transaction.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void createRelations(final String sessionId, final List<XmElementRelationPO> relations) {
		// Collapsing the relations into a set of IdRelation gives the id form that
		// collectAuthorizedRelationIds needs to derive which rights each relation kind requires.
		Set<IdRelation> idRelationSet = IdUtilPO.idAsRelSet1(relations);
		ModelElement me = new ModelElement(sessionId);
		ParentHierarchy ph = new ParentHierarchy();
		// checkAuthorization fills ph with the parents of every checked id, and the returned
		// AuthChange keeps it for the later ChangeModelElement calls.
		IAuthChange authAccess = checkAuthorization(me, collectAuthorizedRelationIds(me, idRelationSet), ph);
		new SaveVersionUtil().createLatestVersionsRel(relations);
		ChangeModelElement cme = new ChangeModelElement(sessionId, authAccess);
		cme.createRelations(relations);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<IElement> modifySOs(final String sessionId, final List<ModifySOData<?>> modifySOData) {
		// auth checks
		Map<AuthRight, Set<Long>> authorizedIds = CollectionUtil.newMap(AuthRight.class);
		// Only the WRITABLE key is filled, so checkAuthorization runs only the writability check
		// for these SO modifications.
		Set<Long> writableIds = CollectionUtil.newSet(0);
		authorizedIds.put(AuthRight.WRITABLE, writableIds);
		for (ModifySOData<?> soData : modifySOData) {
			writableIds.add(soData.getPOId());
		}
		ModelElement me = new ModelElement(sessionId);
		IAuthChange authAccess = checkAuthorization(me, authorizedIds, new ParentHierarchy());

		// handle versions
		new SaveVersionUtil().createLatestVersionsSO(modifySOData);

		// real PO modification
		ChangeModelElement cme = new ChangeModelElement(sessionId, authAccess);
		// The modified POs are wrapped as IElement before they leave the bean.
		return ElementImpl.convert(cme.modifySOs(modifySOData));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public <T extends IElementVersionPO> List<IElementVersionPO> modifyPOs(final String sessionId, final Collection<T> elements) {
		// An empty input returns an immutable empty list and skips the authorization, version and
		// persistence work.
		if (elements.isEmpty()) {
			return Collections.emptyList();
		}
		// auth checks
		// Map<Long, T> cast to Map<Long, IElementVersionPO> (not working directly, hence the raw cast)
		Map<Long, T> map = IdUtilPO.idAsMap0(elements);
		// The raw double cast is sound only because T extends IElementVersionPO. elementMap is the
		// same map object as map, and it is only read here.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Map<Long, IElementVersionPO> elementMap = (Map<Long, IElementVersionPO>) (Map) map;
		Map<AuthRight, Set<Long>> authorizedIds = CollectionUtil.newMap(AuthRight.class);
		// The WRITABLE set is the live key set of elementMap, so it must not be modified during
		// the check.
		authorizedIds.put(AuthRight.WRITABLE, elementMap.keySet());
		ModelElement me = new ModelElement(sessionId);
		IAuthChange authAccess = checkAuthorization(me, authorizedIds, new ParentHierarchy());
		// The ChangeModelElement receives the id-to-element map, and null for both relation
		// collections.
		ChangeModelElement cme = new ChangeModelElement(sessionId, elementMap, null, null, authAccess);

		// handle versions
		new SaveVersionUtil().createLatestVersionsPO(elementMap.values());

		// real PO modification
		return cme.modifyPOs(elements);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void deleteRelations(final String sessionId, final Collection<IdRelation> relationsToDelete) {
		// auth
		ModelElement me = new ModelElement(sessionId);
		ParentHierarchy ph = new ParentHierarchy();
		IAuthChange authAccess = checkAuthorization(me, collectAuthorizedRelationIds(me, relationsToDelete), ph);
		// versions
		new SaveVersionUtil().createLatestVersionsRelIds(relationsToDelete);
		// modify
		ChangeModelElement cme = new ChangeModelElement(sessionId, authAccess);
		cme.deleteRelations(relationsToDelete);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public IElement modifyAttachmentBlob(final String sessionId, final XmAttachmentPO attachment, final XmSharedReadonlyBlobPO newBlobToCreate,
			final XmSharedReadonlyBlobPO oldBlobToDelete, final SaveContext saveContext) {
		// auth 
		ParentHierarchy parentHierarchy = new ParentHierarchy();
		// Unlike the other methods, this one builds its hierarchy and AuthChange directly and
		// registers only the attachment's parents, with the last flag false where
		// checkAuthorization passes true.
		AuthChange authAccess = new AuthChange(sessionId, parentHierarchy, getVersionConfigAPI());
		ModelElement me = new ModelElement();
		Long attachmentId = IdUtilPO.asPO(attachment);
		me.addParentHierarchy(IdUtil.asPOList0(attachmentId), parentHierarchy, false);

		// The write check runs before any version or blob work, so a refused session changes
		// nothing.
		authAccess.checkWritableWithoutSoftLock(attachmentId);
		// versions
		List<IElementVersionPO> attList = Collections.<IElementVersionPO>singletonList(attachment);
		new SaveVersionUtil().createLatestVersionsPO(attList);
		// modify
		ChangeModelElement cme = new ChangeModelElement(sessionId, authAccess);
		XmAttachmentPO result = cme.modifyAttachmentBlob(attachment, newBlobToCreate);

		// The SaveContext is optional. When it is present, its new relations are created before
		// its relations to delete are removed.
		if (saveContext != null) {
			cme.createRelations(saveContext.getUnmodifiableNewRelations());
			cme.deleteRelations(saveContext.getUnmodifiableRelationsToDelete());
		}
		// The old blob is deleted last, after the attachment has been given the new blob.
		if (oldBlobToDelete != null) {
			cme.deleteBlobs(Collections.singleton(oldBlobToDelete));
		}
		return new ElementImpl(result);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<IElement> save(final String sessionId, final SaveContext ctx) {
		// This one ParentHierarchy is shared: collectAuthorizedIds adds the new, unsaved elements
		// to it, checkAuthorization adds the parents of all checked ids, and the resulting
		// AuthChange uses it.
		ParentHierarchy parentHierarchy = new ParentHierarchy();
		ModelElement me = new ModelElement(sessionId);
		Map<AuthRight, Set<Long>> authorizedIds = collectAuthorizedIds(me, ctx, parentHierarchy);
		IAuthChange authAccess = checkAuthorization(me, authorizedIds, parentHierarchy);

		new SaveVersionUtil().createLatestVersionsCtx(ctx);

		// The ChangeModelElement is given the context's elements and relation sets up front,
		// before any step runs.
		IChangeModelElement cme = new ChangeModelElement(sessionId, ctx.getUnmodifiableElements(), ctx.getUnmodifiableNewRelations(), ctx.getUnmodifiableRelationsToDelete(), authAccess);
		List<IElementVersionPO> result = CollectionUtil.newList(0);
		// 1st copy already existing elements
		cme.relaxIconForeignKeyConstraint(ctx.isRelaxedIconForeignKeyConstraint());

		// complete complex elements needs ids on their relations, so they
		// must be inserted first
		List<IElementVersionPO> newElements = ctx.getUnmodifiableNewElements();
		// Plain new elements are created and flushed before anything else, so later steps can rely
		// on their database ids. The flush is skipped when there is nothing new.
		result.addAll(cme.createPOs(newElements, false, false));
		if (!newElements.isEmpty()) {
			cme.flush();
		}

		// 2nd paste new elements
		List<IElementVersionPO> newElementsReusingXmElementPOs = ctx.getUnmodifiableNewElementsReusingXmElementPOs();
		// The second batch reuses existing XmElementPOs (flag true) and passes the context's
		// ignore-versioning setting. It is flushed separately for the same reason as the first
		// batch.
		result.addAll(cme.createPOs(newElementsReusingXmElementPOs, true, ctx.isIgnoreVersioning()));
		if (!newElementsReusingXmElementPOs.isEmpty()) {
			cme.flush();
		}

		// 3rd modify attributes and relations of existing elements
		result.addAll(cme.modifyPOs(ctx.getUnmodifiableModifyElements()));
		result.addAll(cme.modifySOs(ctx.getUnmodifiableModifySOData()));
		// modifyBlobs adds the replaced blobs to the context's blobsToDelete map, keyed by SHA-1,
		// and drops any blob that is still needed.
		modifyBlobs(sessionId, ctx.getUnmodifiableAffectedBlobs(), ctx.getBlobsToDelete(), cme);
		// complex elements have 1:n parameter relations, therefore
		// they are complex in the sense of creating, modifying, deleting
		cme.convertElements(ctx.getUnmodifiableConvertElements());
		// Relations are created before the requested ones are deleted, and both happen after the
		// conversions.
		cme.createRelations(ctx.getUnmodifiableNewRelations());
		cme.deleteRelations(ctx.getUnmodifiableRelationsToDelete());

		// Deletion and destruction come last, so that all creations, modifications and relation
		// changes have been applied first.
		cme.deletePOs(ctx.getVersionsToDelete(), ctx.getUnmodifiableDeletePicker());
		cme.destroyPOs(ctx.getElementsToDestroy(), ctx.getUnmodifiableReassignPickerData(), ctx.getUnmodifiableElements());
		return ElementImpl.convert(result);
	}

	// Both save calls are plain self-invocations and do not go through the EJB proxy. They
	// therefore run inside this method's single REQUIRES_NEW transaction and do not open
	// transactions of their own.
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void saveThenDelete(final String sessionId, final SaveContext ctx, final Collection<Long> elementsToDelete) {
		// save the other changes (modified props of target for example)
		this.save(sessionId, ctx);
		// delete in special context
		List<String> xmlIds = IdUtil.poAsXMLList0(elementsToDelete);
		// The delete context is computed only after the first save has been applied, and without
		// progress reporting.
		SaveContext deleteCtx = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI()).deleteElements(xmlIds, new NullProgressMonitor());

		// auth check
		Collection<Long> poIds = deleteCtx.getVersionsToDelete();
		IModelElement modelElement = new ModelElement(sessionId);
		ParentHierarchy parentHierarchy = new ParentHierarchy();
		// The delete context's version ids are checked for write rights, without soft lock, before
		// the second save. That save then collects and checks rights again for its own context.
		modelElement.addParentHierarchy(poIds, parentHierarchy, false);

		IAuthChange authAccess = new AuthChange(sessionId, parentHierarchy, getVersionConfigAPI());
		authAccess.checkWritableWithoutSoftLock(poIds);

		// delete elements
		this.save(sessionId, deleteCtx);
	}

	// Each ModifyBlobData has its attachment loaded and its new content matched to an existing
	// blob or a new one, and its original blob queued for deletion. Afterwards, every blob still
	// in use is removed from the queue. For example, if A moves from blob X to Y and B moves from
	// Y to Z, the queue gets X and Y and the needed set is {Y, Z}, so only X stays queued.
	private static void modifyBlobs(final String sessionId, final Collection<ModifyBlobData> data, final Map<String, XmSharedReadonlyBlobPO> toDeleteBlobs,
			final IChangeModelElement cme) {
		ModelElement modelElement = new ModelElement(sessionId);
		Set<String> needed = CollectionUtil.newSet(0);
		Set<ElementKind> attachmentKinds = ElementKindUtil.ATTACHMENT_KINDS;
		for (ModifyBlobData mbd : data) {
			// get needed data
			IElement attachment = modelElement.getElementById(mbd.getAttachmentId(), attachmentKinds, true);
			// The cast relies on the lookup being limited to attachment kinds.
			XmAttachmentPO attachmentPO = (XmAttachmentPO) attachment.getDetail();
			String content = mbd.getNewContent();
			// The content is encoded as UTF-8, and the fetcher gives blob lookup the attachment's
			// full name.
			GetBlobResult blobResult = modelElement.findOrCreateXmSharedReadonlyBlobPO(content, StandardCharsets.UTF_8, new FullNameModelElementFetcher(modelElement, attachmentPO));
			XmSharedReadonlyBlobPO newBlob = blobResult.getSharedReadOnlyBlob();
			// The raw SHA-1 is the key for both the needed set and toDeleteBlobs, so the two can
			// be matched after the loop.
			needed.add(newBlob.getContentRawSha1());
			if (!newBlob.equals(attachmentPO.getContent())) {
				// does it occur? a modified attachment shouldn't reuse makm/xmBlob
				// of "modifyAttachmentBlob" -> we must treat all attachments in uniform way
				attachmentPO.setEnableRecordChanges(true);
				newBlob.getReferringAttachments().add(attachmentPO);
				// enable change recording which has already been done for
				// referredAttachments 
				attachmentPO.setContent(newBlob);
			}
			// A reused blob is passed on as null, so ChangeModelElement receives a blob object
			// only when it was newly created.
			if (!blobResult.isNewBlob()) {
				newBlob = null;
			}
			cme.modifyAttachmentBlob(attachmentPO, newBlob);
			XmSharedReadonlyBlobPO oldBlob = mbd.getOriginalBlob();
			if (oldBlob != null) {
				// Entries with the same SHA-1 overwrite each other, so each blob is queued for
				// deletion only once.
				toDeleteBlobs.put(oldBlob.getContentRawSha1(), oldBlob);
			}
		}
		// Removing the needed hashes afterwards stops a blob that one attachment gives up from
		// being deleted while another attachment now uses it.
		for (String sha : needed) {
			// maybe empty its blob will be reused maybe marked as toDeleteBlobs
			toDeleteBlobs.remove(sha);
		}
	}

	/**
	 * Saves context and flushes to db.
	 */
	@Override
	public List<IElement> saveOnImport(final String sessionId, final SaveContext ctx) {
		// save is called directly, so it joins this method's container-default transaction rather
		// than starting a new one.
		List<IElement> result = save(sessionId, ctx);
		EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
		// The flush writes the pending changes now. clear then detaches every managed entity,
		// including those behind the returned elements.
		em.flush();
		em.clear();
		return result;
	}

	/********** security relevant code *********/

	private static Map<AuthRight, Set<Long>> collectAuthorizedIds(final ModelElement me, final SaveContext ctx, final ParentHierarchy parentHierarchy) {
		Map<AuthRight, Set<Long>> authorizedIds = CollectionUtil.newMap(AuthRight.class);
		Set<Long> writableIds = CollectionUtil.newSet(0);
		authorizedIds.put(AuthRight.WRITABLE, writableIds);
		authorizedIds.put(AuthRight.ADMIN, CollectionUtil.newSet(0));
		// delete needs only write rights
		writableIds.addAll(ctx.getVersionsToDelete());
		// modified elements needs of course write-rights
		writableIds.addAll(IdUtilPO.idAsPOList0(ctx.getUnmodifiableModifyElements()));
		Collection<IdRelation> newRelations = IdUtilPO.idAsRelSet1(ctx.getUnmodifiableNewRelations());
		for (Map.Entry<AuthRight, Set<Long>> entry : collectAuthorizedRelationIds(me, newRelations).entrySet()) {
			authorizedIds.get(entry.getKey()).addAll(entry.getValue());
		}
		Collection<IdRelation> delRelations = ctx.getUnmodifiableRelationsToDelete();
		for (Map.Entry<AuthRight, Set<Long>> entry : collectAuthorizedRelationIds(me, delRelations).entrySet()) {
			authorizedIds.get(entry.getKey()).addAll(entry.getValue());
		}
		// auth check for convert only at "from" part needed since the rest is covered by delete and create rights
		writableIds.addAll(IdUtilPO.idAsPOList0(ctx.getUnmodifiableConvertElements()));

		for (ModifySOData<?> soData : ctx.getUnmodifiableModifySOData()) {
			writableIds.add(soData.getPOId());
		}
		for (ModifyBlobData affectedBlob : ctx.getUnmodifiableAffectedBlobs()) {
			writableIds.add(affectedBlob.getAttachmentId());
		}
		// New elements do not exist yet. They are added to the hierarchy directly, and the write
		// check applies to their parent.
		for (IElementVersionPO newElmt : ctx.getUnmodifiableNewElements()) {
			parentHierarchy.addElement(newElmt);
			writableIds.add(newElmt.getParentId());
		}
		return authorizedIds;
	}

	// The required right depends on the relation kind. For a flow-parameter-set relation, every
	// composition carrying that assignment must be writable. For a domain-to-domain relation, the
	// source needs admin rights. For any other kind, the source must be writable. Despite the
	// parameter name, this is used for new relations too.
	private static Map<AuthRight, Set<Long>> collectAuthorizedRelationIds(final ModelElement me, final Collection<IdRelation> relationsToDelete) {
		Map<AuthRight, Set<Long>> authorizedIds = CollectionUtil.newMap(AuthRight.class);
		Set<Long> writableIds = CollectionUtil.newSet(0);
		authorizedIds.put(AuthRight.WRITABLE, writableIds);
		Set<Long> adminIds = CollectionUtil.newSet(0);
		authorizedIds.put(AuthRight.ADMIN, adminIds);
		for (IdRelation relation : relationsToDelete) {
			if (relation.getRelationType() == RelationKind.FLOW_PARAMETERIZED_BY_PARAMETER_SET) {
				String testFlowId = IdUtilPO.fromAsXML(relation);
				String parameterSetId = IdUtilPO.toAsXML(relation);
				// The source and target are looked up by their XML ids.
				Set<IElementVersionPO> comp = me.findCompositionsWithAssignment(testFlowId, parameterSetId);
				// after search flow(s) at IFaceContext aren't detached
				writableIds.addAll(IdUtilPO.idAsPOList0(comp));
			} else if (relation.getRelationType() == RelationKind.DOMAIN_TO_DOMAIN) {
				adminIds.add(IdUtilPO.fromAsPO(relation));
			} else {
				writableIds.add(IdUtilPO.fromAsPO(relation));
			}
		}
		return authorizedIds;
	}

	/**
	 * Here hopefully all elements which need some authorization check are
	 * checked. There are modifyPOs, createRelations, modifyBlobs and cbModifySO
	 * and so on..
	 * @param me
	 * @param authorizedIds
	 * @param parentHierarchy
	 * @return auth access for sequential call at command
	 */
	private IAuthChange checkAuthorization(final ModelElement me, final Map<AuthRight, Set<Long>> authorizedIds, final ParentHierarchy parentHierarchy) {
		// The union of all id sets lets parents be loaded once, before any single check runs.
		Set<Long> allToBeCheckedIds = CollectionUtil.newSet(0);
		for (Set<Long> value : authorizedIds.values()) {
			allToBeCheckedIds.addAll(value);
		}
		me.addParentHierarchy(allToBeCheckedIds, parentHierarchy, true);
		IAuthChange authAccess = new AuthChange(me.getSessionId(), parentHierarchy, getVersionConfigAPI());

		// Checks run in the order visible, readable, admin, writable, and a missing or empty set
		// skips its check. The maps built in this class only ever hold admin and writable ids.
		Set<Long> ids = authorizedIds.get(AuthRight.VISIBLE);
		if (ids != null && ids.size() > 0) {
			authAccess.checkVisible(ids);
		}
		ids = authorizedIds.get(AuthRight.READABLE);
		if (ids != null && ids.size() > 0) {
			authAccess.checkReadable(ids);
		}
		ids = authorizedIds.get(AuthRight.ADMIN);
		if (ids != null && ids.size() > 0) {
			authAccess.checkManagable(ids);
		}
		ids = authorizedIds.get(AuthRight.WRITABLE);
		if (ids != null && ids.size() > 0) {
			authAccess.checkWritableWithoutSoftLock(ids);
		}
		return authAccess;
	}

	@Override
	public void deleteProblemsInCurrentConfig(final String sessionId, final Collection<Long> elementIds) {
		// No rights are checked, and the call joins the caller's transaction.
		ChangeModelElement cme = new ChangeModelElement(sessionId, new AuthChange(sessionId));
		cme.deleteProblemsInCurrentConfig(elementIds);
	}

	@Override
	public void deleteProblems(final String sessionId, final List<Long> elementIds, final Collection<Long> configOrPickerId) {
		ChangeModelElement cme = new ChangeModelElement(sessionId, new AuthChange(sessionId));
		cme.deleteProblems(elementIds, configOrPickerId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void destroyElements(final String sessionId, final Collection<Long> elementIds) {
		// No authorization or version handling is done here: the ids are deleted straight through
		// the DAO.
		EntityManager em = ExamEntityManagerProvider.getInstance(sessionId).getCurrentEntityManager();
		XmElementPODao dao = new XmElementPODao();
		dao.deleteByIds(em, elementIds);
		// The immediate flush makes any database error surface inside this call rather than at
		// commit.
		em.flush();
	}
}
