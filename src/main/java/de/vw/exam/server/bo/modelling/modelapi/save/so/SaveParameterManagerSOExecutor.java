/*
 * Saves a parameter set into its detail record after collecting several ids. For each instance it
 * adds the class id, and for each value it adds the parameter the value sets plus every link
 * embedded in the value's text. Links are converted to PO ids and sorted, using seData, into
 * placeholder references or regular value references. This is the same split the activity-diagram
 * executor applies. Only PARAMETER_SET elements are accepted.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.so.pm.PMValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.List;
import java.util.Set;

public class SaveParameterManagerSOExecutor extends SaveSOExecutor<PMParameterSetSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveParameterManagerSOExecutor( final SaveExecutorContext seCtxt )
	{
		super( seCtxt );

		return;
	}

	//-----------------------------------------------------------------------------
	//- Methods
	//-----------------------------------------------------------------------------

	@Override
	public Set<RelationKind> getAffectedRelationTypes()
	{
		return RelationKindUtil.PARAMETER_SET_OR_TABLE_SO_REFERS_ANY;
	}

	@Override
	public Set<ElementKind> possibleElementKinds()
	{
		return ElementKind.PARAMETER_SET.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final PMParameterSetSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs ) {
		for( final PMInstanceSO instance : so.getInstances() ) {
			// Each instance adds one container relation, even when it has no values.
			relatedPOs.addTOId( RelationKind.PARAM_TABLE_TO_PARAM_CONTAINER, instance.getClazzId() );
			for( final PMValueSO valueSO : instance.getValues() ) {
				final List<String> references = TextWithLinksUtil.getReferences( valueSO.getValue() );
				for( final String reference : references ) {
					// The link is converted to a PO id because the placeholder test works on PO
					// ids. The result therefore goes in through addPOId rather than addTOId.
					final Long referredPOId = IdUtil.asPO( reference );
					// For example, a value with two links, one of which is a placeholder, adds one
					// DETAIL_REFERS_PLACE_HOLDER entry and one PARAM_TABLE_VALUE_REFERS entry,
					// followed by its parameter id.
					if( seData.isPlaceholderId( referredPOId )) {
						relatedPOs.addPOId( RelationKind.DETAIL_REFERS_PLACE_HOLDER, referredPOId );
					} else {
						relatedPOs.addPOId( RelationKind.PARAM_TABLE_VALUE_REFERS, referredPOId );
					}
				}
				// The parameter id is added once per value, after that value's links, whether or
				// not its text contained any links.
				relatedPOs.addTOId( RelationKind.PARAM_TABLE_TO_PARAM, valueSO.getParamId() );
			}
		}

		return;
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final PMParameterSetSO so )
	{
		// The cast requires po to be an XmElementDetailPO; any other type throws
		// ClassCastException.
		SOGetterSetter.setParameterSetSO( fullName, (XmElementDetailPO) po, so );

		return;
	}
}
