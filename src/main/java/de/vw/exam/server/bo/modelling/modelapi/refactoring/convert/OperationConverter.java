package de.vw.exam.server.bo.modelling.modelapi.refactoring.convert;

import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.util.OperationConverterUtil;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.common.EmptySOFactory;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Handles the conversion:<br/>
 * Operation <--> OperationDeclaration
 * <p>
 * and the change of the ImplementationType of Operations
 * (PYTHON, SD).
 * </p>
 */
public class OperationConverter extends AbstractConverter {

	/**
	 * constructor
	 * @param sessionId session login
	 * @param modelElement {@link IModelElement}
	 * @param vcAPI {@link IVersionConfigAPI}
	 */
	public OperationConverter(final String sessionId,
			final IModelElement modelElement, final IVersionConfigAPI vcAPI) {
		super(sessionId, modelElement, vcAPI);
	}

	/**
	 * constructor sharing all members of <code>converter</code>.
	 * @param converter other converter
	 */
	protected OperationConverter(final AbstractConverter converter) {
		// Shares the session, model access, authorization and parent hierarchy with converter.
		super(converter);
	}

	/**
	 * Change the ImplementationType of an Operation.<br/>
	 * <ul>
	 * <li><code>ImplementationType := PYTHON</code> sets an empty python body</li>
	 * <li><code>ImplementationType := SD</code> sets an empty sequence diagram</li>
	 * <li>other types are ignored</li>
	 * </ul>
	 * <p>
	 * Operations which already have the given type are left unchanged.
	 * </p>
	 * @param operationIds the operation ids
	 * @param implType the new {@link ImplementationType}
	 * @param saveContext the {@link SaveContext} 
	 */
	public void convertOperationImplType(final List<Long> operationIds,
			final ImplementationType implType, final SaveContext saveContext) {
		final Map<Long, IElement> operations = modelElement.getElementById(operationIds,
				ElementKind.OPERATION_IMPLEMENTATION.getSingleton(), true);
		for (final Map.Entry<Long, IElement> entry : operations.entrySet()) {
			final Long id = entry.getKey();
			final XmElementDetailPO detail = entry.getValue().getDetail();
			final XmOperationPO operationPO = (XmOperationPO) detail;
			final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, id);
			final XmImplementedAsKind implementedAs = operationPO.getImplementedAs();
			switch (implType) {
				case PYTHON:
					// Operations that already use a Python body are skipped, so their body is not
					// reset.
					if (XmImplementedAsKind.PYTHON_BODY != implementedAs) {
						PreparePOModification.prepare(sessionId, operationPO);
						operationPO.setImplementedAs(XmImplementedAsKind.PYTHON_BODY);
						// Any existing body is replaced by an empty one.
						SOGetterSetter.setPythonBody(fullName, operationPO, "");
						saveContext.addModifyElement(operationPO);
					}
					break;
				case SD:
					if (XmImplementedAsKind.SEQUENCE_DIAGRAM != implementedAs) {
						PreparePOModification.prepare(sessionId, operationPO);
						// Any existing diagram is replaced by an empty sequence diagram.
						operationPO.setImplementedAs(XmImplementedAsKind.SEQUENCE_DIAGRAM);
						SOGetterSetter.setSequenceDiagramSO(fullName, operationPO,
								EmptySOFactory.getEmptySDSequenceDiagramSO());
						saveContext.addModifyElement(operationPO);
					}
					break;
				// Other implementation types leave every operation unchanged.
				default:
					break;
			}
		}
	}

	/**
	 * Convert a set of operations into operation declarations.
	 * @param operations the operationPOs
	 * @param saveContext the {@link SaveContext} (in/out)
	 */
	public void convertOperationToOperationDeclaration(
			final Collection<XmElementDetailPO> operations,
			final SaveContext saveContext) {
		for (final XmElementDetailPO detail : operations) {
			final XmOperationPO operation = (XmOperationPO) detail;
			final IFullNameFetcher fullname = new FullNameModelElementFetcher(modelElement, operation);
			// The original operation is prepared before it is converted.
			PreparePOModification.prepare(sessionId, operation);
			final XmOperationDeclarationPO po =
					OperationConverterUtil.convertToOperationDeclaration(operation, fullname);
			// Stereotypes are filtered on the converted declaration, whose kind differs from the
			// operation's.
			deleteNotApplicableStereotypes(fullname, po);
			// The new PO is recorded as a converted element; an empty collection adds nothing.
			saveContext.addConvertedElement(po);
		}

	}

	/**
	 * Convert a set of operation declarations into operations.
	 * @param operationDeclarations the operation declaration POs
	 * @param saveContext the {@link SaveContext} (in/out)
	 */
	public void convertOperationDeclarationToOperation(
			final Collection<XmElementDetailPO> operationDeclarations,
			final SaveContext saveContext) {
		for (final XmElementDetailPO detail : operationDeclarations) {
			final XmOperationDeclarationPO operationDeclaration = (XmOperationDeclarationPO) detail;
			final IFullNameFetcher fullname = new FullNameModelElementFetcher(modelElement, operationDeclaration);
			// The original declaration is prepared before it is converted.
			PreparePOModification.prepare(sessionId, operationDeclaration);
			final XmOperationPO po =
					OperationConverterUtil.convertToOperation(operationDeclaration, fullname);
			// Stereotypes are filtered on the converted operation, whose kind differs from the
			// declaration's.
			deleteNotApplicableStereotypes(fullname, po);
			saveContext.addConvertedElement(po);
		}
	}

}
