/*
 * Changes persisted element versions through the inherited entity manager: one method deletes
 * loaded versions together with their detail rows and flushes, the other sets the state of test
 * cases and legacy test cases using bulk named-query updates.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.design.po.LoadElementVersion;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.exception.OperationNotPossibleException;
import de.vw.exam.server.shared.common.exception.RejectedOperation;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.TestCaseState;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public class VersionElementPOModifier extends AbstractPOAccessor {

	public VersionElementPOModifier(String sessionId) {
		super(sessionId);
	}

	/**
	 * Removes IElement, including detail versions
	 * 
	 * @param versionIds
	 */
	public void removeElementVersionsAndDetails(List<IdObjBranchVersion> versionIds) {
		// For each loaded version, a detail PO is removed and so is its underlying element
		// version; a plain version has only its element version removed.
		Map<IdObjBranchVersion, IElementVersionPO> elementVersions = LoadElementVersion.get().loadVersioned(em,
				versionIds);
		for (IElementVersionPO elementVersion : elementVersions.values()) {
			if (elementVersion instanceof XmElementDetailPO) {
				em.remove(elementVersion);
			}
			em.remove(elementVersion.getElementVersion());
		}
		// Flushing sends the deletes to the database at once rather than at commit.
		em.flush();
	}

	public void setTestCaseState(List<IElementVersionPO> elements, TestCaseState newState) {
		// Check for TestCases
		List<IdObjBranchVersion> legacyTestCaseIds = new ArrayList<IdObjBranchVersion>();
		List<IdObjBranchVersion> testCaseIds = new ArrayList<IdObjBranchVersion>();
		// Elements are split by kind, and any element that is not a test case throws before an
		// update runs, so mixed input changes nothing.
		for (IElementVersionPO element : elements) {
			if (ElementKind.LEGACY_TEST_CASE.equals(element.getElementKind())) {
				legacyTestCaseIds.add(element.getId());
			} else if (ElementKind.TEST_CASE.equals(element.getElementKind())) {
				testCaseIds.add(element.getId());
			} else {
				throw new OperationNotPossibleException(RejectedOperation.SAVE,
						IdUtil.asXML(element.getId().getElementId()), "Element is not a TestCase");
			}
		}

		// Each bulk update runs only for a non-empty list. Being a JPA bulk update, it writes to
		// the database directly, so PO instances already loaded in `em` keep their old state.
		if (!testCaseIds.isEmpty()) {
			Query query = this.em.createNamedQuery("XmTestCasePO.setState");
			// The state is stored as the enum's English text.
			query.setParameter("testCaseState", EnumPresentationUtil.getEnglishText(newState));
			query.setParameter("idObjBranchVersionId", testCaseIds);
			query.executeUpdate();
		}
		if (!legacyTestCaseIds.isEmpty()) {
			Query query = this.em.createNamedQuery("XmLegacyTestCasePO.setState");
			query.setParameter("testCaseState", EnumPresentationUtil.getEnglishText(newState));
			query.setParameter("idObjBranchVersionId", legacyTestCaseIds);
			query.executeUpdate();
		}
	}

}
