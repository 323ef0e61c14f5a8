/*
 * Saves a composition into its detail record after walking its tree of calls to gather the
 * parameter sets and test flows they use. collectRequiredRelations starts at the root call, and
 * collect recurses depth-first through each call's called list. Every call in the tree, at any
 * depth, adds one id of each of the two kinds. A composition with a null root adds nothing.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.cp.CPCallSO;
import de.vw.exam.server.data.design.so.cp.CPCompositionSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Set;

public class SaveCompositionSOExecutor extends SaveSOExecutor<CPCompositionSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveCompositionSOExecutor( final SaveExecutorContext seCtxt ) {
		super( seCtxt );

		return;
	}

	//-----------------------------------------------------------------------------
	//- Methods
	//-----------------------------------------------------------------------------

	private static void collect( final RelatedPOs relatedPOs, final CPCallSO callSO ) {
		relatedPOs.addTOId( RelationKind.COMPOSITION_USES_PARAMETER_SET, callSO.getParameterSetId() );
		relatedPOs.addTOId( RelationKind.COMPOSITION_MENTIONS_TEST_FLOW, callSO.getTestFlowId() );
		for( final CPCallSO childCallSO : callSO.getCalled() ) {
			collect( relatedPOs, childCallSO );
		}
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		// The affected kinds come from a shared constant in RelationKindUtil rather than being
		// built from the two kinds that collect adds.
		return RelationKindUtil.COMPOSITION_SO_REFERS_ANY;
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		return ElementKindUtil.COMPOSITION_KINDS;
	}

	@Override
	public void collectRequiredRelations( final CPCompositionSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs ) {
		final CPCallSO root = so.getRoot();
		// A composition without a root call produces no relations instead of failing.
		if( root != null ) {
			collect( relatedPOs, root );
		}

		return;
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final CPCompositionSO so ) {
		// The cast requires po to be an XmElementDetailPO; any other type throws
		// ClassCastException.
		SOGetterSetter.setCompositionSO( fullName, (XmElementDetailPO) po, so );

		return;
	}
}
