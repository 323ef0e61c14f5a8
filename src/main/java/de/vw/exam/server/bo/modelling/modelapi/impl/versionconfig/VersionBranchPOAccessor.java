package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionBranchPODao;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.shared.common.exception.NonExistentObjectException;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

/**
 * Accessor to query for {@link XmVersionBranchPO}s.
 */
public class VersionBranchPOAccessor extends AbstractPOAccessor {

	/**
	 * Constructor taking a session ID
	 */
	public VersionBranchPOAccessor(String sessionId) {
        super(sessionId);
	}

	/**
	 * Returns IDs of all branches for the given domainIds.
	 *
	 * @param domainIds
	 *            the domain IDs.
	 * @return for each domain ID there is an entry with the list of associated
	 *         branches IDs.
	 */
	public Map<Long, List<Integer>> getDomainBranchIds(Collection<Long> domainIds) {
		Query query = em.createNamedQuery("XmVersionBranchPO.idsByDomainIds");
		// The whole collection is bound to the single "domainId" parameter.
		query.setParameter("domainId", domainIds);

		List<Object[]> resultList = query.getResultList();

		// Domains without any branch get no entry, so a lookup for them returns null rather than
		// an empty list.
		Map<Long, List<Integer>> result = new HashMap<>();
		for (Object[] objects : resultList) {
			// Each row is expected to hold the domain id as a Long first and the branch id as an
			// Integer second.
			Long domainId = (Long) objects[0];
			Integer branchId = (Integer) objects[1];
			List<Integer> branchIDs = result.get(domainId);
			if (branchIDs == null) {
				branchIDs = new ArrayList<>();
				result.put(domainId, branchIDs);
			}
			branchIDs.add(branchId);
		}

		return result;
	}

	/**
	 * Returns a list of all branches of the given domain.
	 *
	 * @param domainId
	 *            the domain ID.
	 */
	public List<XmVersionBranchPO> getDomainBranches(Long domainId) {
		Query query = em.createNamedQuery("XmVersionBranchPO.byDomainId");
		query.setParameter("domainId", domainId);
		return query.getResultList();
	}

	/**
	 * Returns all branches for given ids.
	 */
	public Map<Integer, XmVersionBranchPO> findBranches(Collection<Integer> ids) {
		return XmVersionBranchPODao.INSTANCE.find(em, ids);
	}

	/**
	 * Returns the branch for given id
	 */
	public XmVersionBranchPO findBranch(int id) {
		return XmVersionBranchPODao.INSTANCE.find(em, id);
	}

	/**
	 * Returns a branch for given id
	 *
	 * @throws NonExistentObjectException
	 *             if the branch does not exist
	 */
	public XmVersionBranchPO getBranch(int id) {
		XmVersionBranchPO branch = findBranch(id);
		if (branch == null) {
			// The exception carries the XML form of the id.
			throw new NonExistentObjectException(IdUtilBranch.asXML(id), "Branch");
		}
		return branch;
	}
}
