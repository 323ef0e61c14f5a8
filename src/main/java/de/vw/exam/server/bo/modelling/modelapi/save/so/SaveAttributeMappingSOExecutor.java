/*
 * Saves a synchronization configuration's attribute mappings into its detail record and records
 * each mapping's referenced exam id under the single kind SYNC_CONFIG_REFERS. Only
 * SYNCHRONIZATION_CONFIGURATION elements are accepted. The affected-kinds set holds exactly the
 * one kind that collectRequiredRelations writes.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingSO;
import de.vw.exam.server.data.design.so.rq.RQAttributeMappingsSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Set;

public class SaveAttributeMappingSOExecutor extends SaveSOExecutor<RQAttributeMappingsSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveAttributeMappingSOExecutor( final SaveExecutorContext seCtxt )
	{
		super( seCtxt );

		return;
	}

	//-----------------------------------------------------------------------------
	//- Methods
	//-----------------------------------------------------------------------------

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final RQAttributeMappingsSO so )
	{
		// The cast requires po to be an XmElementDetailPO; any other type throws
		// ClassCastException.
		SOGetterSetter.setAttributeMappingsSO( fullName, (XmElementDetailPO) po, so );

		return;
	}

	@Override
	public Set<ElementKind> possibleElementKinds()
	{
		return ElementKind.SYNCHRONIZATION_CONFIGURATION.getSingleton();
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes()
	{
		return RelationKind.SYNC_CONFIG_REFERS.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final RQAttributeMappingsSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		// A null mapping object yields no relations instead of failing. The sibling executors
		// shown here dereference so directly.
		if( so != null )
		{
			for( final RQAttributeMappingSO attrMappingSO : so.getMappings() )
			{
				final String examId = attrMappingSO.getExamId();
				// Mappings with a null or empty exam id are skipped, so they add no relation.
				// Every other exam id is passed on as a target id exactly as stored.
				if( examId != null && !examId.isEmpty() )
				{
					relatedPOs.addTOId( RelationKind.SYNC_CONFIG_REFERS, examId );
				}
			}
		}
	}
}
