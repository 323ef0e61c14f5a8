/*
 * Saves an event mapping into its detail record after collecting, for every mapped event, its
 * event id and its short-name id under two separate relation kinds. Only EVENT_MAPPING elements
 * are accepted. The affected kinds are the shared set EVENT_MAPPING_SO_REFERS_ANY.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.em.EMMappedEventSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Set;

public class SaveEventMappingSOExecutor extends SaveSOExecutor<EMEventMappingSO> {

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveEventMappingSOExecutor( final SaveExecutorContext seCtxt )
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
		return RelationKindUtil.EVENT_MAPPING_SO_REFERS_ANY;
	}

	@Override
	public Set<ElementKind> possibleElementKinds()
	{
		return ElementKind.EVENT_MAPPING.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final EMEventMappingSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		// Each mapped event adds exactly two ids, event first and short name second, so three
		// events give six addTOId calls. The ids are passed on without any filtering here, and an
		// empty event list adds nothing.
		for( final EMMappedEventSO mappedEventSO : so.getEvents() )
		{
			relatedPOs.addTOId( RelationKind.EVENT_MAPPING_TO_EVENT, mappedEventSO.getEventId() );
			relatedPOs.addTOId( RelationKind.EVENT_MAPPING_TO_SHORT_NAME, mappedEventSO.getShortNameId() );
		}

		return;
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final EMEventMappingSO so )
	{
		// The cast requires po to be an XmElementDetailPO; any other type throws
		// ClassCastException.
		SOGetterSetter.setEventMappingSO( fullName, (XmElementDetailPO) po, so );

		return;
	}
}
