/*
 * Maps an element's kind to the checker object that validates a save or a delete of that element.
 * Both methods switch on po.getElementKind() and hand the same element and transaction maps on to
 * the chosen checker's constructor. The class holds no state and is only used through its static
 * methods.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Factory to create the POChecker implementation for an element kind
 * 
 */
public final class POCheckerFactory {
	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private POCheckerFactory() {
	}

	/**
	 * Several kinds share one checker: for example, ATTACHMENT, SCRIPT and GENERATOR_DIRECTIVE all
	 * get an AttachmentPOChecker. Kinds that are not listed fall to the generic
	 * ElementVersionPOChecker.
	 */
	public static IPOChecker getPOChecker(final IElementVersionPO po,
			final Map<Long, IElementVersionPO> elementsInTA,
			final Map<Long, List<IElementVersionPO>> newChildrenInTA) {
		// Switching on an enum that is null throws a NullPointerException, so po must have an
		// element kind.
		switch (po.getElementKind()) {
		case ATTACHMENT:
		case CLASSIFICATION_CONSTRAINT:
		case LIB_MODULE:
		case SCRIPT:
		case SELECTION_STATEMENT:
		case GENERATOR_DIRECTIVE:
			return new AttachmentPOChecker(po, elementsInTA, newChildrenInTA);
		case LEGACY_ADMIN_CASE:
		case TEST_ACTIVITY:
		case TEST_SEQUENCE:
		case LEGACY_TEST_CASE:
			return new TestFlowPOChecker(po, elementsInTA, newChildrenInTA);
		case ATTRIBUTE:
			return new AttributePOChecker(po, elementsInTA, newChildrenInTA);
		case ENUM_LITERAL:
			return new EnumLiteralPOChecker(po, elementsInTA, newChildrenInTA);
		case EVENT_MAPPING:
			return new EventMappingPOChecker(po, elementsInTA, newChildrenInTA);
		case INTERFACE:
			return new InterfacePOChecker(po, elementsInTA, newChildrenInTA);
		case IMPLEMENTATION_CLASS:
			return new ImplementationClassPOChecker(po, elementsInTA, newChildrenInTA);
		case OPERATION_DECLARATION:
			return new OperationDeclarationPOChecker(po, elementsInTA, newChildrenInTA);
		case OPERATION_IMPLEMENTATION:
			return new OperationPOChecker(po, elementsInTA, newChildrenInTA);
		case PARAMETER:
			return new ParameterPOChecker(po, elementsInTA, newChildrenInTA);
		case PARAMETER_SET:
			return new ParameterSetPOChecker(po, elementsInTA, newChildrenInTA);
		case PARAMETER_TABLE:
			return new ParameterTablePOChecker(po, elementsInTA, newChildrenInTA);
		// ADMIN_CASE and TEST_CASE get the same checker as PARAMETER_TABLE. That checker's
		// variant-name checks accept all three element types.
		case ADMIN_CASE:
			return new ParameterTablePOChecker(po, elementsInTA, newChildrenInTA);
		case TEST_CASE:
			return new ParameterTablePOChecker(po, elementsInTA, newChildrenInTA);
		case TEST_CAMPAIGN:
			return new TestCampaignPOChecker(po, elementsInTA, newChildrenInTA);
		case TEST_COMPOSITION:
			return new TestCompositionPOChecker(po, elementsInTA, newChildrenInTA);
		case TEST_GROUP:
			return new TestGroupPOChecker(po, elementsInTA, newChildrenInTA);
		case SYSTEM_CONFIGURATION:
			return new SystemConfigurationPOChecker(po, elementsInTA, newChildrenInTA);
		case VARIABLE_MAPPING:
			return new VariableMappingPOChecker(po, elementsInTA, newChildrenInTA);
		case RELEASE_BASELINE:
		case BACKUP_BASELINE:
		case DOMAIN_BASELINE:
		case USER:
		case USER_CIRCLE:
		case USER_GROUP:
		case MODEL_CONFIGURATION:
		case RELEASE_CONFIGURATION:
		case BRANCH:
		case VERSION_CONFIG:
		case VERSION_PICKER:
			// Saving these kinds through this path is refused outright, and the exception carries
			// the kind name and the element name. No checker is built for them.
			throw new ServerInternalErrorException("Cannot save Element of kind "
					+ po.getElementKind().getName(), po.getName(), null);
		// Any kind without its own case, including kinds added to the enum later, gets the generic
		// checker.
		default:
			return new ElementVersionPOChecker(po, elementsInTA, newChildrenInTA);
		}

	}
	/**
	 * Only test compositions, synchronization configurations and test-spec tools get their own
	 * delete checker. Every other kind is checked by DeleteElementPOChecker against the relations
	 * it had before the delete.
	 */
	public static IDeletePOChecker getDeletePOChecker(final IElementVersionPO po,
			final Map<Long, IElementVersionPO> elementsInTA,
			final Collection<IdRelation> oldRelations){
		switch (po.getElementKind()) {
		case TEST_COMPOSITION:
			return new  DeleteTestCompositionChecker(po, elementsInTA, oldRelations);
		case SYNCHRONIZATION_CONFIGURATION:
			return new  DeleteSyncConfigPOChecker(po, elementsInTA, oldRelations);
		case TEST_SPEC_TOOL:
			return new  DeleteTestSpecPOChecker(po, elementsInTA, oldRelations);
			
		default:
			return new DeleteElementPOChecker(po, elementsInTA,oldRelations);
		}
	}

}
