/*
 * Abstract model-element layer that supplies id lookups to its subclasses, using the entity
 * manager em and session id it inherits from ModelElementBase. Operation ids come from two named
 * queries whose results are joined, placeholder ids come from a DAO read through the query cache,
 * and contained elements come from a ModelElementChildren walk.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.util.ModelElementChildren;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.dao.structure.XmPlaceholderPODao;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

abstract class ModelElementIds extends ModelElementBase {

	protected ModelElementIds(String sessionId) {
		super(sessionId);
	}

	@Override
	public List<IdObjBranchVersion> findAllOperationIdsHavingArgs() {

		Collection<Long> pickerIds = CallerContextExtended.getPickerIdsEnlarged();
		// With no picker ids, neither query runs and an immutable empty list is returned.
		if (pickerIds.isEmpty()) {
			return Collections.emptyList();
		}

		// Minimum length of the stored argument list
		final int minLength = 82;

		List<IdObjBranchVersion> result = new ArrayList<>();

		Query queryOp = em.createNamedQuery("IdObjBranchVersion.operationContainingArgumentList");
		queryOp.setParameter("pickerId", pickerIds);
		queryOp.setParameter("minLength", minLength);
		// Operation rows come first and operation-declaration rows follow; duplicates between the
		// two queries are not removed.
		result.addAll(queryOp.getResultList());

		Query queryOpDecl = em.createNamedQuery("IdObjBranchVersion.operationDeclContainingArgumentList");
		queryOpDecl.setParameter("pickerId", pickerIds);
		queryOpDecl.setParameter("minLength", minLength);
		result.addAll(queryOpDecl.getResultList());

		return result;
	}

	@Override
	public Set<Long> findAllPlaceholderIds() {
		XmPlaceholderPODao dao = new XmPlaceholderPODao();
		List<IdObjBranchVersion> allIds = dao.getAllIdsUsingQueryCache(em);

		// The id, branch and version triples are reduced to a Set of Long, so entries that map to
		// the same id collapse into one.
		Set<Long> result = IdUtilPO.versionAsPOSet0(allIds);

		return result;
	}

	@Override
	public List<IdObjBranchVersion> getContainedPOs(Collection<Long> rootIds, Collection<ElementKind> includedTypes,
			boolean includeDeletedElements) {

		// Each call builds a fresh ModelElementChildren bound to the same entity manager and
		// session.
		return new ModelElementChildren(em, sessionId).findChildrenRecursively(rootIds, includedTypes,
				includeDeletedElements);
	}

}
