package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.shared.common.exception.CheckFailedException;

/**
 * Checker for no recursion
 */
public class TestGroupCallsTestGroupRelationChecker extends AbstractRelationChecker {

	/**
	 * Constructor
	 * @param relation Created Relation
	 */
	public TestGroupCallsTestGroupRelationChecker(XmElementRelationPO relation) {
		super(relation);
	}

	/** {@inheritDoc} */
	@Override
	protected void checkSpecific() throws CheckFailedException {
		// Exception is intended!
		checkTestGroupRecursionNotAllowed();
	}

	// check that given TestGroup relations don't form cycles
	// i.e. there must not be a test group that
	// calls the same test group as one of its subelements
	private void checkTestGroupRecursionNotAllowed() throws CheckFailedException {
		// Uses the base class's cycle check on the call relations.
		checkForCycle();
	}
}
