package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.bo.authorization.IAuthChange;
import de.vw.exam.server.bo.authorization.impl.AuthChange;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.idgenerator.RandomIDGenerator;
import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionBranchPODao;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionPickerPODao;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtilBranch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Component to create and delete {@link XmVersionBranchPO}s.
 *
 */
public class VersionBranchPOModifier extends AbstractPOAccessor {
    private final static String E_IS_MAIN_BRANCH = "Main branch of a Model domain must not be deleted";
    private final static String E_IS_PARENT_BRANCH = "Branch contains root baseline for another branch";

	public VersionBranchPOModifier(String sessionId) {
		super(sessionId);
	}

	/**
	 * A missing branch, or one whose domainId is already null, returns without an error. Only the
	 * domain check protects deleteBranch(XmVersionBranchPO) here.
	 */
	public void deleteBranch(int branchId, IVersionConfigAPI vcApi) {
		VersionBranchPOAccessor vba = new VersionBranchPOAccessor(sessionId);
		XmVersionBranchPO branch = vba.findBranch(branchId);
		if (branch == null) {
			return;
		}
		Long domainId = branch.getDomainId();
		if (domainId == null) {
			return;
		}
		List<Long> domainIds = IdUtil.asPOList0(domainId);

        IModelElement modelElement = new ModelElement(sessionId);
        ParentHierarchy parentHierarchy = new ParentHierarchy();
        // The hierarchy must be filled before AuthChange is built from it.
        modelElement.addParentHierarchy(domainIds, parentHierarchy, false);

		IAuthChange authChange = new AuthChange(sessionId, parentHierarchy, vcApi);
		// The authorisation check runs before anything is removed.
		authChange.checkManagable(domainIds);
		deleteBranch(branch);
	}

	/**
	 * Delete branch is a bit tricky
	 * first of all:
	 * - not possible if Main branch
	 * - not possible if parent branch (i.e. contains root baseline for another
	 *   branch)
	 *
	 * Second:
	 * the baselines of the branch are removed, as well as its relations and
	 * its element versions that are no longer used.
	 *
	 * If the branch is not used by a release config, the branch itself is deleted.
	 * Else the Branch's domainId is set to null.
	 *
	 */
	public void deleteBranch(XmVersionBranchPO branch) {
	    // The checks throw before any data is touched.
	    preCheckBranchDeletion(branch);
		Integer branchId = branch.getId();
		Query query;
		List<Long> pickerIds, releasePickerIds;
		boolean usedInReleaseConfigs;

		/*
		 * First of all a small pre check of config usage of the branch
		 */
		query = em.createNamedQuery("XmVersionPickerPO.id.byBranchId");
		query.setParameter("targetBranchId", branchId);
		releasePickerIds = query.getResultList();
		// pickerIds is a separate list, so the calls below may change it without changing
		// releasePickerIds.
		pickerIds = new ArrayList<>(releasePickerIds);

		VersionConfigPOAccessor vca = new VersionConfigPOAccessor(sessionId);
		// Usage is decided before any baseline is removed. It picks at the end whether the row is
		// deleted or only detached from its domain.
		Collection<Long> configIds = vca.loadModelConfigIds(pickerIds, IdUtilBranch.asXML(branchId));
		usedInReleaseConfigs = !configIds.isEmpty();

		/*
		 * Next turn off all pickers used in that branches configs and remove all baselines
		 */
		VersionPickerPOModifier vpm = new VersionPickerPOModifier(sessionId);
		vpm.convertDomainToReleaseBaselines(configIds, pickerIds);
		vpm.removeBaselines(pickerIds, Collections.singletonList(branch));

		// Only ids no longer in pickerIds remain. If pickerIds still holds them all, the list is
		// empty and relations are removed for the whole branch.
		releasePickerIds.removeAll(pickerIds);
		removeBranchRelations(branchId, releasePickerIds);

		/*
		 * Delete the no longer used version info of the branch.
		 */
		query = em.createNamedQuery("XmElementVersionPO.id.notUsed.byBranchId");
		query.setParameter("branchId", branchId);
		query.setParameter("domainId", branch.getDomainId());
		// This query filters by the branch's domainId, so it has to run before domainId is cleared
		// below.
		List<IdObjBranchVersion> versionIds = query.getResultList();
		VersionElementPOModifier vem = new VersionElementPOModifier(sessionId);
		vem.removeElementVersionsAndDetails(versionIds);

		/*
		 * Last the branch itself.
		 * But only if it's not used in a release config.
		 */
		if (usedInReleaseConfigs) {
			// The row stays for the release configs, with a null domainId. deleteBranch(int, ...)
			// then skips it.
			branch.setDomainId(null);
			em.persist(branch);
		} else {
			XmVersionBranchPODao branchDao = new XmVersionBranchPODao();
			branchDao.deleteByIds(em, Collections.singleton(branchId));
		}

	}

	/**
	 * Create the main branch in a model
	 *
	 */
	public XmVersionBranchPO createMainBranch(Long domainId, int branchId) {
		XmVersionBranchPO branch = new XmVersionBranchPO();
		branch.setName("Main");
		// With a null domainId the field is left as the new object holds it.
		if (domainId != null) {
			branch.setDomainId(domainId);
		}
		branch.setId(branchId);
		branch.setLockv((short) 0);
		branch.setUuid(RandomIDGenerator.get().randomUUID());
		branch.setVisible(true);
		branch.setWritable(true);
		em.persist(branch);
		return branch;
	}

	/**
	 * Remove contained and contains relations in/under given branch for given pickerIds.
	 * If no pickerIds given remove for all.
	 */
	private void removeBranchRelations(Integer branchId, List<Long> releasePickerIds) {
		Query query;
		// An empty list selects the branch-wide delete, a non-empty one limits the delete to those
		// pickers.
		String domQuery = releasePickerIds.isEmpty() ? "XmModelDomainRelationPO.deleteForBranch"
				: "XmModelDomainRelationPO.deleteForBranchPicker";
		String relQuery = releasePickerIds.isEmpty() ? "XmElementRelationPO.deleteForBranch"
				: "XmElementRelationPO.deleteForBranchPicker";

		query = em.createNamedQuery(domQuery);
		query.setParameter("branchId", branchId);
		// "pickerId" is bound only for the picker variants of the queries.
		if (!releasePickerIds.isEmpty()) {
			query.setParameter("pickerId", releasePickerIds);
		}
		query.executeUpdate();
		query = em.createNamedQuery(relQuery);
		query.setParameter("branchId", branchId);
		if (!releasePickerIds.isEmpty()) {
			query.setParameter("pickerId", releasePickerIds);
		}
		query.executeUpdate();
	}

	/**
	 * See comments in the calling method
	 */
	private void preCheckBranchDeletion(XmVersionBranchPO branch) {
		String branchName = StringUtil.nonNull(branch.getName());
		int branchId = branch.getId();

		// The match is by name only, so any branch named Main is refused.
		if ("Main".equals(branchName)) {
			throw new OperationNotPossibleException(RejectedOperation.DELETE, branchName, E_IS_MAIN_BRANCH);
		}
		ArrayList<Long> rootBaselineIds = new ArrayList<>();
		Long domainId = branch.getDomainId();
		Query query = em.createNamedQuery("XmVersionBranchPO.byDomainId");
		query.setParameter("domainId", domainId);
		List<XmVersionBranchPO> domainBranches = query.getResultList();
		for (XmVersionBranchPO domainBranch: domainBranches) {
		    // The branch's own root baseline must not block its deletion.
		    if (domainBranch.getId() == branchId) {
		        continue;
		    }
		    // Branches without a root baseline cannot depend on this one.
		    Long rootBaselineId = domainBranch.getRootBaselineId();
		    if (rootBaselineId == null) {
		        continue;
		    }
		    rootBaselineIds.add(rootBaselineId);
		}
		// Only other branches of the same domain are examined.
		Map<Long, XmVersionPickerPO> rootBaselineMap = XmVersionPickerPODao.INSTANCE.find((EntityManager)em,
                (Collection<Long>)rootBaselineIds);
		for (XmVersionPickerPO rootBaseline: rootBaselineMap.values()) {
		    // A root baseline in this branch means another branch was started from it.
		    if (rootBaseline.getTargetBranchId() == branchId) {
		        throw new OperationNotPossibleException(RejectedOperation.DELETE, branchName,
		                E_IS_PARENT_BRANCH);
		    }
		}
	}
}
