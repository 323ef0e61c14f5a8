package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractMainFlowPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestActivityPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestSequencePO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checker implementation to check whether an XmTestFlowPO was changed correctly
 * 
 */
public class TestFlowPOChecker extends AbstractDiagramPOChecker {

	/**
	 * These sets are static and shared by all instances. allowedRefs is a copy, so the removals
	 * below leave ElementKindUtil.ELEMENT_ALL unchanged.
	 */
	private static Set<ElementKind> allowedClasses = ElementKindUtil.ELEMENT_REPRESENTING_A_CLASS;
	private static Set<ElementKind> allowedCalls = ElementKindUtil.ELEMENT_OPERATION;
	// all elements may be referenced except arguments and attributes
	private static Set<ElementKind> allowedRefs = new HashSet<>(ElementKindUtil.ELEMENT_ALL);
	static {
		allowedRefs.remove(ElementKind.ARGUMENT);
		allowedRefs.remove(ElementKind.ATTRIBUTE);// references not allowed
	}

	protected TestFlowPOChecker(final IElementVersionPO po,
			final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		super(po, elementsInTA, newChildrenInTA);
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		// Test activities or test sequences must have at least one non-empty
		// diagram which is either a sequence or an activity diagram
		// Here we do check if diagram is sequence or activity
		if (!changedFeaturesOnly() || isFeatureChanging(5, true)
				|| isFeatureChanging(9, true)
				|| isFeatureChanging(2, true)) {
			checkTestflowHasSequenceDiagXOrActivityDiag();
		}
	}

	/**
	 * Test activities always need an activity diagram and test sequences a sequence diagram. Other
	 * main flows choose through implementedAs. Elements of none of these types pass unchecked.
	 */
	private void checkTestflowHasSequenceDiagXOrActivityDiag() throws CheckFailedException {
		if (element instanceof XmTestActivityPO) {
			// TA: Activity
			checkHasValidActivityDiagram(allowedClasses, allowedCalls, allowedRefs);
		} else if (element instanceof XmTestSequencePO) {
			checkHasValidSequenceDiagram(allowedClasses, allowedCalls, allowedRefs);
		} else if (element instanceof XmAbstractMainFlowPO) {
			// TF: Explicit choice
			final XmImplementedAsKind implementedAs = ((XmAbstractMainFlowPO) element).getImplementedAs();
			// A null implementedAs makes the switch throw NullPointerException rather than the
			// check failure below.
			switch (implementedAs) {
			case SEQUENCE_DIAGRAM:
				checkHasValidSequenceDiagram(allowedClasses, allowedCalls, allowedRefs);
				break;
			case ACTIVITY_DIAGRAM:
				checkHasValidActivityDiagram(allowedClasses, allowedCalls, allowedRefs);
				break;
			default:
				throw fail("Case has to be implemented as ActivityDiagram or SequenceDiagram");
			}
		}
	}

}
