/*
 * Collects the elements a parameter table object points at, then writes the table onto an element
 * version that must be an XmElementDetailPO. Through the base class's doSave,
 * collectRequiredRelations runs first and fills the shared RelatedPOs from the save data, and only
 * then does setSO store the table, so every target is registered before the table is written.
 * Structured ids from groups, parameters, dimensions, variants and filters are added as TO ids.
 * Links embedded in value text are converted to PO ids and split into placeholder or ordinary
 * references.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.pt.PTClassificationDimensionSO;
import de.vw.exam.server.data.design.so.pt.PTClassificationValueSO;
import de.vw.exam.server.data.design.so.pt.PTFilterExpressionSO;
import de.vw.exam.server.data.design.so.pt.PTFilterSO;
import de.vw.exam.server.data.design.so.pt.PTParameterGroupSO;
import de.vw.exam.server.data.design.so.pt.PTParameterSO;
import de.vw.exam.server.data.design.so.pt.PTParameterTableSO;
import de.vw.exam.server.data.design.so.pt.PTValueSO;
import de.vw.exam.server.data.design.so.pt.PTVariantSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.List;
import java.util.Set;

public class SaveParameterTableSOExecutor extends SaveSOExecutor<PTParameterTableSO> {

	public SaveParameterTableSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		return RelationKindUtil.PARAMETER_SET_OR_TABLE_SO_REFERS_ANY;
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		return ElementKindUtil.ELEMENT_CONTAINING_SERIALIZED_PARAMETER_TABLE;
	}

	@Override
	public void collectRequiredRelations(PTParameterTableSO so, SaveExecutorData seData, RelatedPOs relatedPOs) {
		// Groups map to the container relation. Parameters, dimensions, each variant value's
		// parameter and filter expressions all map to PARAM_TABLE_TO_PARAM, so a parameter used in
		// several places is offered to RelatedPOs more than once.
		for (PTParameterGroupSO grpSO : so.getGroups()) {
			relatedPOs.addTOId(RelationKind.PARAM_TABLE_TO_PARAM_CONTAINER, grpSO.getId());
		}
		for (PTParameterSO paramSO : so.getParameters()) {
			relatedPOs.addTOId(RelationKind.PARAM_TABLE_TO_PARAM, paramSO.getId());
		}
		for (PTClassificationDimensionSO dimensionSO : so.getDimensions()) {
			relatedPOs.addTOId(RelationKind.PARAM_TABLE_TO_PARAM, dimensionSO.getId());
		}
		for (PTVariantSO variant : so.getVariants()) {
			for (PTValueSO valueSO : variant.getValues()) {
				relatedPOs.addTOId(RelationKind.PARAM_TABLE_TO_PARAM, valueSO.getParamId());
				collectValueRelations(valueSO, seData, relatedPOs);
			}
			// Classification values assigned to a variant are recorded under the value-refers
			// relation, not the parameter relation.
			for (PTClassificationValueSO classificationValueSO : variant.getAssignedClassificationValues()) {
				relatedPOs.addTOId(RelationKind.PARAM_TABLE_VALUE_REFERS, classificationValueSO.getId());
			}
		}
		for (PTFilterSO filterSO : so.getFilters()) {
			for (PTFilterExpressionSO exprSO : filterSO.getExpressions()) {
				relatedPOs.addTOId(RelationKind.PARAM_TABLE_TO_PARAM, exprSO.getId());
			}
		}
	}

	private static void collectValueRelations(PTValueSO valueSO, SaveExecutorData seData,
			RelatedPOs relatedPOs) {
		// getReferences pulls link targets out of the value text, and a value without links
		// records nothing. Each target is converted with IdUtil.asPO. Ids that seData reports as
		// placeholders go under DETAIL_REFERS_PLACE_HOLDER and all others under
		// PARAM_TABLE_VALUE_REFERS, both as PO ids.
		List<String> references = TextWithLinksUtil.getReferences(valueSO.getValue());
		for (String reference : references) {
			Long referredPOId = IdUtil.asPO(reference);
			if (seData.isPlaceholderId(referredPOId)) {
				relatedPOs.addPOId(RelationKind.DETAIL_REFERS_PLACE_HOLDER, referredPOId);
			} else {
				relatedPOs.addPOId(RelationKind.PARAM_TABLE_VALUE_REFERS, referredPOId);
			}
		}
	}

	@Override
	public void setSO(IFullNameFetcher fullName, IElementVersionPO po, PTParameterTableSO so) {
		// The cast fails with ClassCastException if the element version is not an
		// XmElementDetailPO.
		SOGetterSetter.setParameterTableSO(fullName, (XmElementDetailPO) po, so);
	}
}
