/*
 * Collects or counts the elements below a set of root elements by walking the parent links of
 * element versions inside the database, with one native recursive SQL query per batch of roots.
 * The three public methods all go through findCountRelevantChildren, which rejects empty input and
 * unsupported databases, and then through the worker that builds the PostgreSQL or Oracle query
 * text. Only versions linked to the given picker ids take part, or to the caller context's pickers
 * when none are given. The results can also be narrowed to certain element kinds and to undeleted
 * rows. Passing a target list selects list mode; passing none selects count mode.
 */
package de.vw.exam.server.bo.modelling.modelapi.util;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.exception.ServerInternalErrorException;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.ShortType;

public class ModelElementChildren
{
    /**
     * Source of the Hibernate Session that runs the native queries.
     */
    private EntityManager em;

    /**
     * Session id whose model name selects the database kind on each call.
     */
    private String sessionId;

    public ModelElementChildren(EntityManager em, String sessionId)
    {
        this.em = em;
        this.sessionId = sessionId;
    }

    /**
     * Adds each matching element version, including the visible roots themselves, to a fresh list;
     * rows from different root batches are simply concatenated.
     */
    public List<IdObjBranchVersion> findChildrenRecursively(Collection<Long> rootElementIds,
            Collection<ElementKind> includedTypes, boolean includeDeletedElements)
    {
        List<IdObjBranchVersion> returnedIds = new ArrayList<IdObjBranchVersion>();
        findCountRelevantChildren(rootElementIds, includedTypes, returnedIds, includeDeletedElements,
                null);
        return returnedIds;
    }

    /**
     * Same as findChildrenRecursively, but the supplied picker ids decide which versions are
     * visible; null or empty falls back to the caller context pickers.
     */
    public List<IdObjBranchVersion> findChildrenRecursivelyByPicker(Collection<Long> rootElementIds,
            Collection<ElementKind> includedTypes, boolean includeDeletedElements,
            Collection<Long> pickerIds)
    {
        List<IdObjBranchVersion> returnedIds = new ArrayList<IdObjBranchVersion>();
        findCountRelevantChildren(rootElementIds, includedTypes, returnedIds, includeDeletedElements,
                pickerIds);
        return returnedIds;
    }

    /**
     * Passes no target list, which switches the worker into COUNT(*) mode and returns the summed
     * row count.
     */
    public int countChildrenRecursively(Collection<Long> rootElementIds,
            Collection<ElementKind> includedTypes, boolean includeDeletedElements)
    {
        return findCountRelevantChildren(rootElementIds, includedTypes, null, includeDeletedElements,null);
    }

    /**
     * Shared entry point: a null returnedIds means count only; otherwise rows are appended to it
     * and their number is returned.
     */
    private int findCountRelevantChildren(Collection<Long> rootElementIds,
            Collection<ElementKind> includedTypes, Collection<IdObjBranchVersion> returnedIds,
            boolean includeDeletedElements, Collection<Long> pickerIds)
    {
        // With no roots the result is 0, and neither the database nor returnedIds is touched.
        if ((rootElementIds == null) || rootElementIds.isEmpty())
        {
            return 0;
        }
        // The database kind comes from the model name held in the session id; any kind other than
        // the two below raises ServerInternalErrorException.
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        switch (dbKind)
        {
        /** Both support recursive queries.**/
        case POSTGRESQL:
        case ORACLE:
            return findCountWithNativeRecursionInDatabase(rootElementIds, includedTypes,
                    returnedIds, dbKind, includeDeletedElements, pickerIds);
        default:
            throw new ServerInternalErrorException("Wrong Database configured",
                    "Only PostgreSQL and Oracle possible", null);
        }
    }

    private int findCountWithNativeRecursionInDatabase(Collection<Long> rootElementIds,
            Collection<ElementKind> includedTypes,
            Collection<IdObjBranchVersion> returnedIds, DatabaseKind dbKind, boolean includeDeletedElements, Collection<Long> pickers)
    {
        // Native SQL with named list parameters goes through the Hibernate Session rather than the
        // JPA EntityManager.
        Session session = em.unwrap(Session.class);

        // An empty kind collection means no kind filter, so the elementKind parameter is neither
        // put in the SQL nor bound.
        boolean withKind = CollectionUtil.size(includedTypes) != 0;
        List<Short> includedTypesValues = new ArrayList<Short>();
        if ((includedTypes != null) && withKind)
        {
            includedTypesValues = StructureUtil.elementKindToPO(includedTypes);
        }
        // Appended to the picker subquery, this keeps only picker links whose isDeleted is NULL;
        // when deleted elements are wanted, the string stays empty.
        String deletedElementConstraint = "";
        if (!includeDeletedElements)
        {
            deletedElementConstraint = "AND P.isDeleted IS NULL";
        }
        
        // Partition size for the root ids: unbounded for PostgreSQL and 1000 for Oracle, whose IN
        // lists accept at most 1000 expressions.
        int inLimit = Integer.MAX_VALUE;
        String sql = null;
        switch (dbKind)
        {
        case POSTGRESQL:        	
			// VisibleVersions joins the picker links with their element versions to get each
			// visible version's parent. IncludedVersions starts at the visible roots with level 0
			// and keeps adding visible versions whose parentId equals an already included
			// elementId.
			sql = "WITH RECURSIVE VisibleVersions("
				+ "elementId,branchId,versionId,parentId)"
				+ "AS(SELECT P.elementId,P.branchId,P.versionId,E.parentId "
				+ "FROM XmVersionRelPicker2Element P JOIN XmElmtVersion E ON "
				+ "E.elementid=P.elementId and E.branchId=P.branchId "
				+ "and E.versionId=P.versionId " 
				+ "WHERE P.pickerId IN(:pickerId)" 
				+ deletedElementConstraint 
				+ "),"
				+ "IncludedVersions(elementId,branchId,versionId,parentId,level)"
                + "AS(SELECT V.elementId,V.branchId,V.versionId,V.parentId,0 FROM VisibleVersions V "
                + "WHERE V.elementid IN(:elementId)"
                + "UNION "
				+ "SELECT V.elementId,V.branchId,V.versionId,V.parentId,I.level+1 "
                + "FROM IncludedVersions I JOIN VisibleVersions V ON V.parentId=I.elementId)"
                + "SELECT elementId,branchId,versionId FROM IncludedVersions";

			// The kind filter sits on the final SELECT, so the recursion still walks through
			// elements of other kinds and only the output is narrowed; a matching grandchild under
			// a non-matching child is still returned.
			if (withKind) {
				sql = 
	                    "WITH RECURSIVE VisibleVersions(elementId,branchId,versionId,parentId,elementKind)" +
						"AS(SELECT P.elementId,P.branchId,P.versionId,E.parentId,E.elementKind FROM XmVersionRelPicker2Element P "
	                    + "JOIN XmElmtVersion E ON " + 
						"E.elementid=P.elementId and E.branchId=P.branchId " +
						"and E.versionId=P.versionId " + 
						"WHERE P.pickerId IN(:pickerId)" + deletedElementConstraint + "),"
	                    + "IncludedVersions(elementId,branchId,versionId,parentId,level,elementKind)" +
	                    "AS(SELECT V.elementId,V.branchId,V.versionId,V.parentId,0,V.elementKind FROM VisibleVersions V "
	                    + "WHERE V.elementid IN(:elementId)"
	                    + "UNION " +
						"SELECT V.elementId,V.branchId,V.versionId,V.parentId,I.level+1,V.elementKind "
	                    + "FROM IncludedVersions I JOIN VisibleVersions V ON V.parentId=I.elementId)" +
	                    "SELECT elementId,branchId,versionId,parentId,level,elementKind" +
	                    " FROM IncludedVersions"
                        + " WHERE elementKind IN(:elementKind)";
			}
        	break;
        case ORACLE:
        	inLimit = 1000;
            // CONNECT BY walks down from the visible roots by parentid. NOCYCLE stops at loops
            // instead of failing, and DISTINCT removes rows reached along several paths.
            sql = "SELECT DISTINCT elementId,branchId,versionId FROM"
            		+ "(SELECT elementId,branchId,versionId,parentId FROM XmElmtVersion "
            		+ "WHERE(elementId,branchId,versionId)IN(SELECT P.elementId,P.branchId,P.versionId "
            		+ "from XmVersionRelPicker2Element P where P.pickerId IN(:pickerId)" + deletedElementConstraint
            		+ "))START WITH elementid IN(:elementId)"
            		+ "CONNECT BY NOCYCLE PRIOR elementid=parentid";

    		// Oracle applies a WHERE in a hierarchical query after the hierarchy is built, so here
    		// too non-matching kinds are traversed but dropped from the result.
    		if (withKind) {
    			sql = 
                        "SELECT DISTINCT elementId,branchId,versionId FROM" +
                        "(SELECT elementId,branchId,versionId,parentId,elementKind FROM XmElmtVersion "
                        + "WHERE(elementId,branchId,versionId)IN(SELECT P.elementId,P.branchId,P.versionId "
                        + "from XmVersionRelPicker2Element P where P.pickerId IN(:pickerId)" + deletedElementConstraint
                        + "))WHERE elementKind IN(:elementKind)START WITH elementid IN(:elementId)"
                        + "CONNECT BY NOCYCLE PRIOR elementid=parentid";
    		}
        	break;
        default:
            throw new ServerInternalErrorException("Database does not support recursive query",
                    dbKind.toString(), null);
        }
        // Without picker ids from the caller, use those of the caller context
        Collection<Long>pickerIDs = pickers;
        if ((pickers == null) || pickers.isEmpty()) {
        	pickerIDs = CallerContextExtended.getPickerIdsEnlarged();
        }
        // Each partition of root ids runs as its own query. Rows are deduplicated only within one
        // query, so an element below roots in two partitions can be listed or counted twice.
        List<List<Long>>partitions = QueryUtil.partition(rootElementIds, inLimit);
        int result = 0;
        if (returnedIds == null)
        {
            // Count mode wraps the hierarchical query so the database returns one number per
            // partition.
            sql = "SELECT COUNT(*) FROM(" + sql + ") ModelElementCount";
            SQLQuery query = session.createSQLQuery(sql);
            for(List<Long>partition : partitions) {
            	// The same query object is reused, so all parameters are bound again for every
            	// partition before it runs.
            	query.setParameterList("pickerId", pickerIDs, LongType.INSTANCE); 
            	query.setParameterList("elementId", partition, LongType.INSTANCE);
                if (withKind) {
                	query.setParameterList("elementKind", includedTypesValues, ShortType.INSTANCE);
                }
                // Partition counts are summed; for example, 40 and 12 give 52.
                result += ((Number)query.uniqueResult()).intValue(); 
            }
            return result;
        }

        SQLQuery query = session.createSQLQuery(sql);
        // Registering exactly these three scalars fixes the tuple order to elementId, branchId,
        // versionId and ignores the extra columns of the PostgreSQL kind query.
        query.addScalar("elementId", LongType.INSTANCE);
        query.addScalar("branchId", IntegerType.INSTANCE);
        query.addScalar("versionId", IntegerType.INSTANCE);
        query.setResultTransformer(new ResultTransformer()
        {
            private static final long serialVersionUID = 1l;

            @Override
            public Object transformTuple(Object[] tuple, String[] aliases)
            {
                // Builds one IdObjBranchVersion per row from the three registered scalars, in
                // their registered order.
                IdObjBranchVersion idResult = new IdObjBranchVersion();
                idResult.setElementId(((Number)tuple[0]).longValue());
                idResult.setBranchId(((Number)tuple[1]).intValue());
                idResult.setVersionId(((Number)tuple[2]).intValue());
                return idResult;
            }

            @Override
            @SuppressWarnings("rawtypes")
            public List transformList(List collection)
            {
                // The list of transformed tuples is returned unchanged.
                return collection;
            }
        });
        // Iterate over partitions:        
        for(List<Long>partition : partitions) {
        	query.setParameterList("pickerId", pickerIDs, LongType.INSTANCE); 
        	query.setParameterList("elementId", partition, LongType.INSTANCE);
        	if (withKind) {
                query.setParameterList("elementKind", includedTypesValues, ShortType.INSTANCE);
            }
            @SuppressWarnings("unchecked")
            List<IdObjBranchVersion> list = query.list();
            returnedIds.addAll(list);
            // The result is the number of rows added across all partitions, which equals the
            // growth of returnedIds.
            result += list.size(); 
        }
        return result;
    }
}
