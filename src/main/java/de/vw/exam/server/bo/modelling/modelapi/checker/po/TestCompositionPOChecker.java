/*
 * Validates a test composition. When feature 5 changes, or on a full check, it walks the
 * composition's call tree and collects the test flow and parameter set ids it finds. It then
 * checks that these ids refer to elements of the allowed kinds. For a newly created element, it
 * also counts the test compositions under the parent, among both new siblings and saved children,
 * and allows at most one.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IdUtilElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checker implementation to check whether a test composition was changed correctly
 * 
 */
public class TestCompositionPOChecker extends AbstractPOChecker {

	protected TestCompositionPOChecker(final IElementVersionPO po,
			final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		if (!changedFeaturesOnly() || isFeatureChanging(5, true)) {
			checkTestCompositionValid();
		}

		// An empty list means the element is not new, or has no siblings, so the sibling count is
		// skipped.
		final List<IElementVersionPO> newSiblings = ifElementIsNewReturnSiblings();
		if (newSiblings.isEmpty()) {
			return;
		}
		final Long parentId = element.getParentId();
		final List<XmElementVersionPO> oldSiblings = modelElement.findElementVersionPOChildren(parentId);
		// a main flow may hold only one test composition, new and saved siblings counted by id
		final Map<Long, IElementVersionPO> testCompositions = new HashMap<>(1);
		for (final IElementVersionPO newSibling : newSiblings) {
			if (newSibling.getElementKind() == ElementKind.TEST_COMPOSITION) {
				testCompositions.put(IdUtilPO.asPO(newSibling), newSibling);
			}
		}
		for (final IElementVersionPO oldSibling : oldSiblings) {
			if (oldSibling.getElementKind() == ElementKind.TEST_COMPOSITION) {
				testCompositions.put(IdUtilPO.asPO(oldSibling), oldSibling);
			}
		}

		if (testCompositions.size() > 1) {
			throw fail("MainFlow %s has more than one TestComposition", IdUtil.asXML(parentId));
		}
	}

	/**
	 * Parameter sets are checked first, then test flows. alreadyCheckedIds is shared between the
	 * two checks, so an id is not checked twice. Test flows are looked up with the third argument
	 * false, and only the flows returned by getElementById go through checkElement.
	 */
	private void checkTestCompositionValid() throws CheckFailedException {
		final CPCompositionSO compSO = SOGetterSetter.getCompositionSO(fullname, ((XmElementDetailPO) element));
		final Set<Long> testFlowIds = new HashSet<>();
		final Set<Long> parameterSetIds = new HashSet<>();
		final Set<String> testFlowCycle = new HashSet<>();
		collectIds(compSO.getRoot(), testFlowIds, parameterSetIds, testFlowCycle);
		final Set<String> alreadyCheckedIds = new HashSet<>();
		checkIds(parameterSetIds, ElementKind.PARAMETER_SET, alreadyCheckedIds);
		final Map<Long, IElement> iElements = modelElement.getElementById(testFlowIds, ElementKindUtil.TEST_FLOW_KINDS, false);
		for (final IElement iElement : iElements.values()) {
			checkElement("TestFlow", IdUtilElement.asXML(iElement), iElement, ElementKindUtil.TEST_FLOW_KINDS, alreadyCheckedIds);
		}
	}

	// walks the call tree; testFlowCycle holds the test flows on the current path to stop at cycles
	private void collectIds(final CPCallSO callSO, final Set<Long> testFlowIds, final Set<Long> parameterSetIds, final Set<String> testFlowCycle) {
		// A null call, or a call without a test flow id, ends that branch, so its child calls are
		// not visited.
		if (callSO == null) {
			return;
		}
		final String testFlowId = callSO.getTestFlowId();
		if (IdUtil.isNull(testFlowId)) {
			return;
		}
		// If the flow is already on the current path, this is a cycle, for example A calls B and B
		// calls A, and the second visit of A returns.
		if (!testFlowCycle.add(testFlowId)) {
			return;
		}
		testFlowIds.add(IdUtil.asPO(testFlowId));
		final String parameterSetId = callSO.getParameterSetId();
		if (!IdUtil.isNull(parameterSetId)) {
			parameterSetIds.add(IdUtil.asPO(parameterSetId));
		}
		for (final CPCallSO childCallSO : callSO.getCalled()) {
			collectIds(childCallSO, testFlowIds, parameterSetIds, testFlowCycle);
		}
		// Removing the flow after its children lets the same flow be collected again through
		// another branch. Only repeats on one path are cut.
		testFlowCycle.remove(testFlowId);

	}

}
