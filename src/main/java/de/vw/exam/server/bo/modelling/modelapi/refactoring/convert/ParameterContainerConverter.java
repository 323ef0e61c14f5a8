package de.vw.exam.server.bo.modelling.modelapi.refactoring.convert;

import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.List;

/**
 * Handles conversion of parameter containers into another
 * {@link ElementKind}.
 * <p>
 * All relations outgoing from the container where relation kind is<br/>
 * RelationKind.PARAMETER_CLASS_INHERITANCE are deleted.
 * </p>
 */
public class ParameterContainerConverter extends AbstractConverter {

	/**
	 * constructor
	 * @param sessionId session login
	 * @param modelElement {@link ModelElement}
	 * @param vcAPI {@link IVersionConfigAPI}
	 */
	public ParameterContainerConverter(final String sessionId,
			final ModelElement modelElement, final IVersionConfigAPI vcAPI) {
		super(sessionId, modelElement, vcAPI);
	}

	/**
	 * Convert the given <code>containerPO</code>
	 * @param containerPO the container to be converted
	 * @param destinationType the type of destination element
	 * @param saveContext the {@link SaveContext}
	 */
	public void convert(final XmElementVersionPO containerPO,
			final ElementKind destinationType, final SaveContext saveContext) {
		// The container is prepared before its kind is set.
		PreparePOModification.prepare(sessionId, containerPO);
		containerPO.setElementKind(destinationType);
		final IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, containerPO);
		// Stereotypes are checked against destinationType, since the kind was set just before.
		deleteNotApplicableStereotypes(fullName, containerPO);
		// The same PO only changes kind, so it is recorded as modified rather than converted.
		saveContext.addModifyElement(containerPO);
		// Only outgoing PARAMETER_CLASS_INHERITANCE relations are queued for deletion; incoming
		// ones stay.
		final List<XmElementRelationPO> out = //
			modelElement.findRelation(//
				IdUtilPO.asPO(containerPO), // source
				IdUtil.NULLID_PO, // target
				RelationKind.PARAMETER_CLASS_INHERITANCE);
		saveContext.addRelationsToDelete(out);
	}
}
