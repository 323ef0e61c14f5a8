/*
 * Handles the documentation part of any element. It scans every description's text for embedded
 * links, records each link as a target id under DESCRIPTION_REFERS_PLACE_HOLDER, and stores the
 * doc object through setDocSO. No element kind is excluded, and that one relation kind is the only
 * affected kind.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.List;
import java.util.Set;

public class SaveDocSOExecutor extends SaveSOExecutor<DocSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveDocSOExecutor( final SaveExecutorContext seCtxt )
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
		return RelationKind.DESCRIPTION_REFERS_PLACE_HOLDER.getSingleton();
	}

	@Override
	public boolean writesToDetailPO() {
		// Returning false marks this save as not writing to a detail record. Accordingly, setSO
		// passes po to setDocSO without a cast.
		return false;
	}

	@Override
	public Set<ElementKind>	possibleElementKinds() {
		return ElementKindUtil.ELEMENT_ALL; // No restrictions;
	}

	@Override
	public void collectRequiredRelations( final DocSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs ) {
		for( final DocDescriptionSO descriptionSO : so.getDescriptions() ) {
			// Each link string goes in unchanged through addTOId, with no placeholder test of the
			// kind the activity-diagram and parameter-set executors apply. A description with no
			// links adds nothing.
			final List<String> references = TextWithLinksUtil.getReferences( descriptionSO.getDescription() );
			for( final String reference : references ) {
				relatedPOs.addTOId( RelationKind.DESCRIPTION_REFERS_PLACE_HOLDER, reference );
			}
		}

		return;
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final DocSO so )
	{
		// No cast is applied here, so any IElementVersionPO is passed through.
		SOGetterSetter.setDocSO( fullName, po, so );

		return;
	}
}
