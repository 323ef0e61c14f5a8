/*
 * Collects the relations a test group's called entries need, choosing the relation kind from the
 * kind of the called element, and also records placeholder ids found in each entry's run and retry
 * text. Called ids are first gathered into a map, and the elements are then looked up in one batch
 * through getME(), restricted to ElementKindUtil.TEST_GROUP_CALLED. A second pass over the called
 * entries reads the resolved kinds. setSO writes the group back onto a detail PO.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import static de.vw.exam.shared.ws1.basetypes.RelationKind.DETAIL_REFERS_PLACE_HOLDER;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.TEST_GROUP_CALLS_FLOW;
import static de.vw.exam.shared.ws1.basetypes.RelationKind.TEST_GROUP_CALLS_TEST_GROUP;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.tg.TGCalledSO;
import de.vw.exam.server.data.design.so.tg.TGGroupSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SaveTestGroupSOExecutor extends SaveSOExecutor< TGGroupSO >
{
	public SaveTestGroupSOExecutor( final SaveExecutorContext seCtxt )
	{
		super( seCtxt );
	}

	@Override
	public Set< RelationKind > getAffectedRelationTypes()
	{
		return EnumSet.of( TEST_GROUP_CALLS_FLOW, TEST_GROUP_CALLS_TEST_GROUP, DETAIL_REFERS_PLACE_HOLDER );
	}

	@Override
	public Set< ElementKind > possibleElementKinds()
	{
		return ElementKind.TEST_GROUP.getSingleton();
	}

	@Override
	public void collectRequiredRelations( final TGGroupSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		// Keys remove duplicate called ids, so each id is looked up once; a value stays null until
		// a matching element is found.
		final Map< Long, ElementKind > id2Kind = new HashMap< Long, ElementKind >();
		for ( final TGCalledSO calledSO : so.getCalled() )
		{
			id2Kind.put( IdUtil.asPO( calledSO.getCalledElementId() ), null );
		}

		// The null id is dropped before the lookup, and id2Kind.get then returns null for it, so
		// entries without a target add no call relation.
		id2Kind.remove( IdUtil.NULLID_PO );

		// Den richtigen ElementKind und damit die korrekte Relation feststellen
		final Map< Long, IElement > elmts = getME().getElementById( id2Kind.keySet(), ElementKindUtil.TEST_GROUP_CALLED, false );

		for ( final Entry< Long, IElement > entry : elmts.entrySet() )
		{
			final IElement value = entry.getValue();
			// Ids with no matching element keep a null kind and later get no call relation,
			// although their run and retry references are still scanned.
			if ( value != null )
			{
				id2Kind.put( entry.getKey(), value.getElementKind() );
			}
		}

		for ( final TGCalledSO calledSO : so.getCalled() )
		{
			final Long id = IdUtil.asPO( calledSO.getCalledElementId() );
			final ElementKind kind = id2Kind.get( id );

			// For example, with called ids 5 and 7 where 5 resolves to TEST_GROUP and 7 to any
			// other kind, 5 is added as TEST_GROUP_CALLS_TEST_GROUP and 7 as
			// TEST_GROUP_CALLS_FLOW.
			if ( ElementKind.TEST_GROUP == kind )
			{
				relatedPOs.addPOId( TEST_GROUP_CALLS_TEST_GROUP, id );
			}
			else if ( kind != null )
			{
				relatedPOs.addPOId( TEST_GROUP_CALLS_FLOW, id );
			}

			addReferences( TextWithLinksUtil.getReferences( calledSO.getRuns() ), seData, relatedPOs );
			// Retry text is scanned like run text, so placeholders from either field are recorded.
			addReferences( TextWithLinksUtil.getReferences( calledSO.getRetry() ), seData, relatedPOs );
		}
	}

	/** Add placeholder ids contained in references to RelatedPOs. */
	private static void addReferences( final List< String > references, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		for ( final String reference : references )
		{
			final Long id = IdUtil.asPO( reference );
			if ( seData.isPlaceholderId( id ) )
			{
				relatedPOs.addPOId( DETAIL_REFERS_PLACE_HOLDER, id );
			}
		}
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final TGGroupSO so )
	{
		// The cast requires po to be an XmElementDetailPO.
		SOGetterSetter.setGroupSO( fullName, (XmElementDetailPO) po, so );
	}
}
