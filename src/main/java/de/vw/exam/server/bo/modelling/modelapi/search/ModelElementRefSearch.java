/*
 * Finds the model elements that refer to the element named by the ReferenceSearchCriteria, as
 * SearchResult ids. find runs a separate native query for each requested kind that needs its own
 * table or implementation filter, batches the rest into one query over element versions, and then
 * applies the start-package filter. Every query is built by prepareSQLBuilder, which joins the
 * table to the picker and to element relations on idObjBranchVersion and binds nothing itself.
 * Each caller therefore binds pickerId and toElementId, plus any parameter it adds.
 * collectSearchResult(Query) turns each returned number into an XML id.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.se.ReferenceSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;
import de.vw.exam.server.data.core.sql.query.SQLBuilder;
import de.vw.exam.server.data.design.po.query.ExamQueryCatalog;
import de.vw.exam.server.data.design.po.query.MetaIdObjBranchVersion;
import de.vw.exam.server.data.design.po.query.MetaXmAbstractCase;
import de.vw.exam.server.data.design.po.query.MetaXmElementRel;
import de.vw.exam.server.data.design.po.query.MetaXmElmtVersion;
import de.vw.exam.server.data.design.po.query.MetaXmOperation;
import de.vw.exam.server.data.design.po.query.MetaXmVersionRelPicker;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

public class ModelElementRefSearch extends AbstractModelElementSearch< SearchResult >
{

	// ========================================================================
	// instance member variables
	// ========================================================================

	private final ReferenceSearchCriteria searchCriteria;

	// ========================================================================
	// constructor
	// ========================================================================

	public ModelElementRefSearch( final ReferenceSearchCriteria refSc )
	{
		this.searchCriteria = refSc;
	}

	// ========================================================================
	// AbstractModelElementSearch implementation
	// ========================================================================

	@Override
	public List< SearchResult > find()
	{
		final List< SearchResult > results = new ArrayList< SearchResult >();

		// Capacity 2 fits the most kinds ever added here, OPERATION_IMPLEMENTATION and
		// TEST_SEQUENCE.
		final List< ElementKind > elementKinds = new ArrayList< ElementKind >( 2 );
		final Set< ElementKind > types = this.searchCriteria.getTypes();

		if ( types.contains( ElementKind.OPERATION_IMPLEMENTATION ) )
		{
			final boolean doPython = this.searchCriteria.getImplementedAs().contains( XmImplementedAsKind.PYTHON_BODY );
			final boolean doSD = this.searchCriteria.getImplementedAs().contains( XmImplementedAsKind.SEQUENCE_DIAGRAM );
			// With both implementation kinds requested, the operation kind goes into the version
			// query and no implementation filter applies. With only one, the operation table is
			// queried filtered on that kind, and with neither, operations are not searched.
			if ( doPython && doSD )
			{
				elementKinds.add( ElementKind.OPERATION_IMPLEMENTATION );
			}
			else if ( doPython )
			{
				collectSearchResult( ExamQueryCatalog.OPERATION, XmImplementedAsKind.PYTHON_BODY, results );
			}
			else if ( doSD )
			{
				collectSearchResult( ExamQueryCatalog.OPERATION, XmImplementedAsKind.SEQUENCE_DIAGRAM, results );
			}
		}

		// Each case kind is searched in its own table only when it appears in types.
		collect( types.contains( ElementKind.TEST_CASE ), ExamQueryCatalog.TEST_CASE, results );
		collect( types.contains( ElementKind.ADMIN_CASE ), ExamQueryCatalog.ADMIN_CASE, results );
		collect( types.contains( ElementKind.LEGACY_TEST_CASE ), ExamQueryCatalog.LEGACY_TEST_CASE, results );
		collect( types.contains( ElementKind.LEGACY_ADMIN_CASE ), ExamQueryCatalog.LEGACY_ADMIN_CASE, results );

		if ( types.contains( ElementKind.TEST_SEQUENCE ) )
		{
			elementKinds.add( ElementKind.TEST_SEQUENCE );
		}

		// Runs the batched query once for all kinds gathered above; it returns at once when none
		// were added.
		collectSearchResult( elementKinds, results );

		// Filtering comes after every query has added its results, so start packages limit all
		// kinds alike.
		filterByStartPackages( results, this.searchCriteria );

		return results;
	}

	// ========================================================================
	// private methods
	// ========================================================================

	private void collectSearchResult( final Collection< ElementKind > elementKinds, final List< SearchResult > results )
	{
		if ( elementKinds.isEmpty() )
		{
			return;
		}

		final List< Short > elementKindValues = asSQLValues( elementKinds );

		final MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;
		final SQLBuilder sb = prepareSQLBuilder( ev );

		// Restricts the version rows to the kinds gathered in find, converted to their SQL values.
		sb.expr( ev.elementKind(), "IN (:elementKind)" );

		final Query query = this.em.createNativeQuery( sb.toString() );

		// The picker ids come from the caller context and fill the :pickerId placeholder added by
		// addElementInPicker.
		query.setParameter( "pickerId", CallerContextExtended.getPickerIdsEnlarged() );
		query.setParameter( "toElementId", this.searchCriteria.getElementIdPO() );
		query.setParameter( "elementKind", elementKindValues );

		collectSearchResult( query, results );
	}

	private void collect( final boolean doIt, final MetaXmAbstractCase metaAbstractCase, final List< SearchResult > results )
	{
		if ( !doIt )
		{
			return;
		}

		final SQLBuilder sb = prepareSQLBuilder( metaAbstractCase );

		sb.expr( metaAbstractCase.implAs(), "= (:implementedAsImpl)" );

		final Query query = this.em.createNativeQuery( sb.toString() );

		// Case tables are always filtered on the sequence-diagram implementation value, whatever
		// getImplementedAs holds.
		query.setParameter( "implementedAsImpl", Short.valueOf( (short) XmImplementedAsKind.SEQUENCE_DIAGRAM.getValue() ) );
		query.setParameter( "pickerId", CallerContextExtended.getPickerIdsEnlarged() );
		query.setParameter( "toElementId", this.searchCriteria.getElementIdPO() );

		collectSearchResult( query, results );
	}

	private void collectSearchResult( final MetaXmOperation metaOperation, final XmImplementedAsKind implAs, final List< SearchResult > results )
	{
		final SQLBuilder sb = prepareSQLBuilder( metaOperation );

		sb.expr( metaOperation.implAs(), "= (:implementedAsImpl)" );

		final Query query = this.em.createNativeQuery( sb.toString() );

		// The implementation kind is bound as a Short, matching the way the case queries bind it.
		query.setParameter( "implementedAsImpl", Short.valueOf( (short) implAs.getValue() ) );
		query.setParameter( "pickerId", CallerContextExtended.getPickerIdsEnlarged() );
		query.setParameter( "toElementId", this.searchCriteria.getElementIdPO() );

		collectSearchResult( query, results );
	}

	private static void collectSearchResult( final Query query, final List< SearchResult > results )
	{
		@SuppressWarnings( "unchecked" )
		final List< Number > resultList = query.getResultList();

		for ( final Object obj : resultList )
		{
			// Each row holds one element id as a Number, and it is converted to an XML id for the
			// result.
			final long elementId = ( (Number) obj ).longValue();
			results.add( new SearchResult( IdUtil.asXML( elementId ) ) );
		}
	}

	private static SQLBuilder prepareSQLBuilder( final MetaIdObjBranchVersion metaTable )
	{
		final MetaXmVersionRelPicker picker = ExamQueryCatalog.VERSION_REL_PICKER;

		final MetaXmElementRel rel = ExamQueryCatalog.ELMT_REL;

		final SQLBuilder sb = new SQLBuilder();
		// Selects the element id of every version row that has a relation to one of the
		// :toElementId targets and that is present in the picker.
		sb.select( metaTable.elementId() )

		.from( metaTable )

		.join( picker ).expr( metaTable.idObjBranchVersion(), "=", picker.idObjBranchVersion() )

		.join( rel ).expr( metaTable.idObjBranchVersion(), "=", rel.idObjBranchVersion() )

		.where().expr( rel.toElementId(), " IN (:toElementId)" );

		// Adds the not-deleted and picker-id conditions after the relation condition.
		addElementInPicker( picker, sb );

		return sb;
	}
}
