/*
 * Base of the model element searches. It picks the concrete search from the kind of criteria and
 * shares the SQL and filter helpers they use. Subclasses build native queries, bind the named
 * parameters that these helpers reference, and run filterByStartPackages last. That filter
 * computes the ids reachable from the start packages through ModelElementChildren and removes
 * every result outside that set.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.se.AbstractSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.ExamSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.ReferenceSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;
import de.vw.exam.server.bo.modelling.modelapi.api.se.StringSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.util.ModelElementChildren;
import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.sql.query.SQLBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.query.MetaXmVersionRelPicker;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.persistence.Query;

public abstract class AbstractModelElementSearch< T extends SearchResult > extends AbstractPOAccessor
{

	// ========================================================================
	// public static methods
	// ========================================================================

	public static AbstractModelElementSearch create( final AbstractSearchCriteria sc )
	{
		// Dispatch goes by the runtime type of the criteria. A null sc matches no branch and fails
		// with a NullPointerException at sc.getClass().
		if ( sc instanceof ExamSearchCriteria )
		{
			return new ModelElementSearch( (ExamSearchCriteria) sc );
		}
		else if ( sc instanceof StringSearchCriteria )
		{
			return new ModelElementStringSearch( (StringSearchCriteria) sc );
		}
		else if ( sc instanceof ReferenceSearchCriteria )
		{
			return new ModelElementRefSearch( (ReferenceSearchCriteria) sc );
		}

		throw new IllegalArgumentException( "Das Suchkriterium " + sc.getClass().getName() + " ist unbekannt" );
	}

	// ========================================================================
	// constructor
	// ========================================================================

	public AbstractModelElementSearch( final String sessionId )
	{
		super( sessionId );
	}

	/**
	 * Creates the accessor with a null session id.
	 */
	public AbstractModelElementSearch()
	{
		super( null );
	}

	// ========================================================================
	// public methods
	// ========================================================================

	public abstract List< T > find();

	// ========================================================================
	// protected methods
	// ========================================================================

	protected static List< Short > asSQLValues( final Collection< ElementKind > elementKinds )
	{
		return StructureUtil.elementKindToPO( elementKinds );
	}

	/**
	 * Binds each map entry as a named parameter, so every key must match a placeholder in the
	 * query's SQL.
	 */
	public static void setMoreParameters( final Query query, final Map< String, Object > parameterMap )
	{
		for ( final Entry< String, Object > namedParameter : parameterMap.entrySet() )
		{
			query.setParameter( namedParameter.getKey(), namedParameter.getValue() );
		}
	}

	/**
	 * The added condition uses :pickerId, so every query built with it must bind pickerId before
	 * it runs.
	 */
	protected static void addElementInPicker( final MetaXmVersionRelPicker picker, final SQLBuilder sb )
	{
		// nur nicht gelöschte Einträge der angegebenen Picker
		sb.expr( picker.isDeleted(), "IS NULL" ).expr( picker.pickerId(), "IN (:pickerId)" );
	}

	/** Liefert alle Ids, die von startPackageIds transitiv referenziert werden. */
	protected Set< String > getIncludedPOIds( final List< String > rawStartPackageIds )
	{
		// Returns null both when no start packages are given and when the start packages reach no
		// searchable element, and callers read null as no restriction.
		final int size = rawStartPackageIds == null ? 0 : rawStartPackageIds.size();

		if ( rawStartPackageIds == null || size == 0 )
		{
			// kein Startpackage -> alles suchbar
			return null;
		}
		else
		{
			// mit startPackage -> nur die enthalten, die vom Startpackage aus
			// erreichbar sind
			final Set< Long > startPackageIds = IdUtil.xmlAsPOSet1( rawStartPackageIds );

			final ModelElementChildren ecp = new ModelElementChildren( em, sessionId );
			// Only persistent searchable kinds are followed down from the start packages.
			final List< IdObjBranchVersion > includedIds = ecp.findChildrenRecursively( startPackageIds, ElementKindUtil.ELEMENT_ALL_PERSISTENT_SEARCHABLE, false );

			final Set< String > result = IdUtilPO.versionAsXMLSet0( includedIds );
			// An empty reachable set becomes null, so filterByStartPackages then keeps every
			// result.
			return result.isEmpty() ? null : result;
		}
	}

	protected void filterByStartPackages( final Collection< ? extends SearchResult > results, final AbstractSearchCriteria searchCriteria )
	{
		final Set< String > includedPOIds = getIncludedPOIds( searchCriteria.getStartPackages() );
		if ( includedPOIds != null )
		{
			// Results are removed in place through the iterator, so the collection passed in must
			// support removal.
			for ( final Iterator< ? extends SearchResult > it = results.iterator(); it.hasNext(); )
			{
				final SearchResult searchResult = it.next();
				// Each result id is reduced with IdUtil.getId before it is tested against the
				// reachable set.
				if ( !shouldInclude( includedPOIds, IdUtil.getId( searchResult.getId() ) ) )
				{
					it.remove();
				}
			}
		}
	}

	private static boolean shouldInclude( final Set< String > includedPOIds, final String id )
	{
		// A PO id is looked up directly, and any other id is converted with asVAL and then asXML
		// before the lookup.
		if ( IdUtil.isPOId( id ) )
		{
			// Inkludierte IDs sind POId
			if ( includedPOIds.contains( id ) )
			{
				return true;
			}
		}
		else
		{
			// Der zu prüfende Wert ist also eine xml Id
			final String poId = IdUtil.asXML( IdUtil.asVAL( id ) );
			if ( includedPOIds.contains( poId ) )
			{
				return true;
			}
		}

		return false;
	}

}
