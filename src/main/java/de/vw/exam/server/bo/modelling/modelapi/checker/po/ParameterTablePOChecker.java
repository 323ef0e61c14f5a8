/*
 * Validates parameter tables, admin cases and test cases. It first runs the inherited test-flow
 * diagram check. It then checks that the table's variant names are Python-conform and unique.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterTablePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.common.python.PythonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Checker implementation to check whether an XmParameterTablePO was changed correctly
 * 
 */
public class ParameterTablePOChecker extends TestFlowPOChecker {

	/**
	 * Format strings that get the offending variant name inserted by fail.
	 */
	private static final String NOT_PYTHON_CONFORM = "VariantName %s is not Python conform";
	private static final String NOT_UNIQUE = "VariantName %s is not unique";

	protected ParameterTablePOChecker(final IElementVersionPO po, final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	/**
	 * The variant check does not look at changedFeaturesOnly(). It runs only when feature 4, 12 or
	 * 26 is changing, even on a full check.
	 */
	@Override
	protected void checkSpecific() throws CheckFailedException {
		super.checkSpecific();
		if (isFeatureChanging(4, true)
				|| isFeatureChanging(12, true)
				|| isFeatureChanging(26, true)) {
			checkAll();
		}
	}

	/**
	 * Loads the parameter table structure from the element and collects its variant names in list
	 * order. The naming check runs before the uniqueness check, so a name that is both invalid and
	 * duplicated is reported as not Python-conform.
	 */
	private void checkAll() {
		// Elements of any other type skip the variant checks without failing.
		if (!(element instanceof XmAdminCasePO || element instanceof XmTestCasePO || element instanceof XmParameterTablePO)) {
			return;
		}
		final PTParameterTableSO parameterTableSO = SOGetterSetter.getParameterTableSO(null, (XmElementDetailPO) element);
		final List<String> variantNames = parameterTableSO.getVariants().stream().map(v -> v.getName())
				.collect(Collectors.toList());
		checkPythonConformNames(variantNames);
		checkUniqueNames(variantNames);

	}

	/**
	 * fail is thrown inside a Consumer lambda, so it must return an unchecked exception. The first
	 * bad name stops the walk.
	 */
	private void checkPythonConformNames(final List<String> variantNames) {
		variantNames.forEach(v -> {
			// the default variant is exempt from the naming rule
			if ("<default>".equals(v)) {
				return;
			}
			if (!PythonUtil.isPythonConformName(v)) {
				throw fail(NOT_PYTHON_CONFORM, v);
			}
		});
	}

	/**
	 * HashSet.add returns false for a name already seen. For example, with ["a", "b", "a"], the
	 * check fails on the second "a". "<default>" is counted here as well, so two default variants
	 * are rejected.
	 */
	private void checkUniqueNames(final List<String> variantNames) {
		final Set<String> names = new HashSet<>();
		variantNames.forEach(v -> {
			if (!names.add(v)) {
				throw fail(NOT_UNIQUE, v);
			}
		});

	}
}
