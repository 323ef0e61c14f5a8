/*
 * Saves test-suite metadata into its detail record without creating any relations. The affected
 * set is NONE and collectRequiredRelations returns at once, so the only work is the store in
 * setSO. Only TEST_SUITE elements are accepted.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tu.TUMetaDataSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Set;

public class SaveMetaDataSOExecutor extends SaveSOExecutor<TUMetaDataSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveMetaDataSOExecutor( final SaveExecutorContext seCtxt ) {
		super( seCtxt );

		return;
	}

	//-----------------------------------------------------------------------------
	//- Methods
	//-----------------------------------------------------------------------------

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		// NONE pairs with the empty collectRequiredRelations below: no kinds are declared and none
		// are filled.
		return RelationKindUtil.NONE;
	}

	@Override
	public Set<ElementKind>	possibleElementKinds() {
		return ElementKind.TEST_SUITE.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final TUMetaDataSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs ) {
		// Nothing is gathered here and so is never read, so even a null value passes this step.
		return;
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final TUMetaDataSO so ) {
		// The cast requires po to be an XmElementDetailPO; any other type throws
		// ClassCastException.
		SOGetterSetter.setMetaDataSO( fullName, (XmElementDetailPO) po, so );

		return;
	}
}
