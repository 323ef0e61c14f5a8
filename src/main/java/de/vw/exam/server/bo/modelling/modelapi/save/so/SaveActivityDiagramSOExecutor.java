/*
 * Declares which relation kinds an activity-diagram save affects, collects from the diagram's
 * element tree the ids those relations must point to, and writes the diagram into the detail
 * record. The two relation kinds depend on the element kind of the record being saved, so
 * setPOElementKind is expected to run before the other methods. Until it runs, both fields are
 * null and getAffectedRelationTypes returns only the placeholder kind. Only test-flow nodes,
 * operation-call nodes and edges contribute ids. The free text of argument values and guard
 * conditions is scanned for embedded links.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.ad.ADActivityDiagramSO;
import de.vw.exam.server.data.design.so.ad.ADArgumentValueSO;
import de.vw.exam.server.data.design.so.ad.ADEdgeSO;
import de.vw.exam.server.data.design.so.ad.ADOperationCallNodeSO;
import de.vw.exam.server.data.design.so.ad.ADTestFlowNodeSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.annotation.Checks;

public class SaveActivityDiagramSOExecutor extends SaveSOExecutor<ADActivityDiagramSO> {

	//-----------------------------------------------------------------------------
	//- Members
	//-----------------------------------------------------------------------------

	private RelationKind refersToType = null;

	/**
	 * Relation kind under which test-flow ids are filed. setPOElementKind sets it together with
	 * refersToType, and when the element kind has only one of the two kinds, both fields hold that
	 * same kind.
	 */
	private RelationKind callsFlowType = null;

	//-----------------------------------------------------------------------------
	//- Construction
	//-----------------------------------------------------------------------------

	public SaveActivityDiagramSOExecutor( final SaveExecutorContext seCtxt )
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
		// The placeholder kind is always included because addReferences can file links under it
		// for any element kind. The EnumSet drops a duplicate when both fields hold the same kind,
		// so the result has one to three members.
		EnumSet<RelationKind> set = EnumSet.of( RelationKind.DETAIL_REFERS_PLACE_HOLDER );
		if( refersToType != null )
			set.add( refersToType );
		if( callsFlowType != null )
			set.add( callsFlowType );

		return set;
	}

	@Override
	public boolean writesToDetailPO() {
		return true;
	}

	@Override
	public Set<ElementKind>	possibleElementKinds() {
		return ElementKindUtil.ELEMENT_CONTAINING_SERIALIZED_ACTIVITYDIAGRAM;
	}

	@Override
	public void setPOElementKind( final ElementKind poKind ) {
		final RelationKind refersTo = RelationKindUtil.getRefersToKind( poKind );
		final RelationKind callsFlow = RelationKindUtil.getCallsFlowKind( poKind );

		// Each field falls back to the other's kind. For example, if poKind has a refers-to kind R
		// and no calls-flow kind, both fields become R, and test-flow ids are then filed under R
		// as well. If neither kind exists, both fields stay null.
		refersToType = (refersTo != null) ? refersTo : callsFlow;
		callsFlowType = (callsFlow != null) ? callsFlow : refersTo;
	}

	@Override
	public void collectRequiredRelations( final ADActivityDiagramSO so, final SaveExecutorData seData, final RelatedPOs relatedPOs )
	{
		// eAllContents visits every descendant of the root depth-first, but not the root itself.
		// requireNonNull makes a diagram without a root fail here instead of being saved with no
		// relations.
		final TreeIterator<EObject> iterator = Checks.requireNonNull( so.getRoot() ).eAllContents();
		while( iterator.hasNext() ) {
			final EObject eobject = iterator.next();
			if( eobject instanceof ADTestFlowNodeSO ) {
				final ADTestFlowNodeSO testFlowSO = (ADTestFlowNodeSO) eobject;
				relatedPOs.addTOId( callsFlowType, testFlowSO.getTestFlowId() );
			} else if( eobject instanceof ADOperationCallNodeSO ) {
				final ADOperationCallNodeSO operationCallSO = (ADOperationCallNodeSO) eobject;
				// One operation-call node adds two target ids, the operation id and the class id,
				// and both go under the refers-to kind.
				relatedPOs.addTOId( refersToType, operationCallSO.getOperationId() );
				relatedPOs.addTOId( refersToType, operationCallSO.getClazzId() );
				final List<ADArgumentValueSO> argumentValues = operationCallSO.getArgumentValues();
				for( final ADArgumentValueSO argumentValue : argumentValues ) {
					// Links embedded in each argument value's text are extracted here, and
					// addReferences then splits them into placeholder and regular references.
					final List<String> references = TextWithLinksUtil.getReferences( argumentValue.getValue() );
					addReferences( references, seData, relatedPOs );
				}
			} else if( eobject instanceof ADEdgeSO ) {
				final ADEdgeSO edgeSO = (ADEdgeSO) eobject;
				final List<String> references = TextWithLinksUtil.getReferences( edgeSO.getGuardCondition() );
				addReferences( references, seData, relatedPOs );
			}
		}

		return;
	}

	/**
	 * Converts each extracted link to a PO id. It files the id under DETAIL_REFERS_PLACE_HOLDER
	 * when seData marks it as a placeholder, and under refersToType otherwise. Unlike the node ids
	 * above, these go in as PO ids through addPOId. An empty list adds nothing.
	 */
	private void addReferences( final List<String> references, final SaveExecutorData seData, final RelatedPOs relatedPOs ) {
		for( final String reference : references ) {
			final Long id = IdUtil.asPO( reference );
			if( seData.isPlaceholderId( id )) {
				relatedPOs.addPOId( RelationKind.DETAIL_REFERS_PLACE_HOLDER, id );
			} else {
				relatedPOs.addPOId( refersToType, id );
			}
		}
	}

	@Override
	public void setSO( final IFullNameFetcher fullName, final IElementVersionPO po, final ADActivityDiagramSO so )
	{
		// The cast requires po to be an XmElementDetailPO, in line with writesToDetailPO returning
		// true. Any other type throws ClassCastException.
		SOGetterSetter.setActivityDiagramSO( fullName, (XmElementDetailPO) po, so );

		return;
	}
}
