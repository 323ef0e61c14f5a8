/*
 * Validates a relation from a test campaign whose target end is a version config rather than an
 * ordinary model element. The participant check is overridden: the source element version is
 * loaded through modelElement, the target id is looked up as a version config through its DAO, and
 * the relation kind is checked against the source kind and VERSION_CONFIG. No extra specific check
 * is added.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionConfigPODao;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.RelationEndpointUtil;

/**
 * Checks a relation from a test campaign to a version config: the config must exist and the relation must be allowed.
 */
public class TestCampaignToVersionConfigChecker extends AbstractRelationChecker {
	/**
	 * Read from the caller context when the checker is constructed, so the config lookup uses the
	 * entity manager of the model that was current at that time.
	 */
	private String modelId = CallerContext.getCurrentModelName();

	/**
	 * Constructor
	 * 
	 * @param relation Relation
	 */
	public TestCampaignToVersionConfigChecker(XmElementRelationPO relation) {
		super(relation);
	}

	@Override
	protected void checkRelationHasValidParticipants() throws CheckFailedException {
		IdRelation relationId = relation.getId();
		XmElementVersionPO from = modelElement.getElementVersionPOById(IdUtilPO.fromAsPO(relationId));
		Long configId = IdUtilPO.toAsPO(relationId);
		IExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(modelId);
		// A null result means no version config with this id exists in the current entity manager.
		XmVersionConfigPO vc = (XmVersionConfigPO) XmVersionConfigPODao.INSTANCE.find(provider.getCurrentEntityManager(), configId);
		if (vc == null) {
			fail(configId, "Referred Configuration does not exist or is no Configuration.");
		}

		ElementKind fromKind = from.getElementKind();
		// The target kind is fixed to VERSION_CONFIG and not read from a loaded element, so the
		// endpoint rule is tested against that kind.
		ElementKind toKind = ElementKind.VERSION_CONFIG;
		RelationKind relationType = relationId.getRelationType();
		if (!RelationEndpointUtil.isAllowed(relationType, fromKind, toKind)) {
			failRelation(IdUtilPO.asPO(from), relationType, fromKind, toKind);
		}
	}

	@Override
	protected void checkSpecific() throws CheckFailedException {
		// nothing to do
	}
}
