/*
 * Searches model elements in the database by building native SQL queries from an
 * ExamSearchCriteria and turning the rows into SearchResultDetail entries. find decides which
 * queries are needed. There is always a general query over element versions joined to the picker
 * table. Depending on the requested kinds, there are also queries for sequence diagrams, activity
 * diagrams and the serialised arguments of operations and operation declarations. Element queries
 * share one prefix that applies the name, user, documentation and date filters and excludes two
 * special packages, while named parameter values are collected in a map and bound once the native
 * query exists. Results of several queries are merged into one list, filtered by start packages
 * and sorted, and argument rows are deserialised from XML and matched by name in Java.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.se.ExamSearchCriteria;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResultDetail;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.SpecialModelElements;
import de.vw.exam.server.data.core.sql.query.MetaColumn;
import de.vw.exam.server.data.core.sql.query.SQLBuilder;
import de.vw.exam.server.data.design.po.query.ExamQueryCatalog;
import de.vw.exam.server.data.design.po.query.MetaIdObjBranchVersion;
import de.vw.exam.server.data.design.po.query.MetaXmAbstractCase;
import de.vw.exam.server.data.design.po.query.MetaXmElmtVersion;
import de.vw.exam.server.data.design.po.query.MetaXmOperation;
import de.vw.exam.server.data.design.po.query.MetaXmOperationDecl;
import de.vw.exam.server.data.design.po.query.MetaXmVersionRelPicker;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.devel.IdUtilSO;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpOperationSO;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.common.util.WildcardUtil;
import de.vw.exam.shared.ecore.xml.FastXMLProcessor;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

public class ModelElementSearch extends AbstractModelElementSearch<SearchResultDetail> {
    /**
     * Search criteria read by every query builder. find may add kinds to the set returned by its
     * getTypes.
     */
    private final ExamSearchCriteria sc;

    public ModelElementSearch(ExamSearchCriteria sc) {
        this.sc = sc;
    }

    @Override
    public List<SearchResultDetail> find() {
        // An empty kind set means "search everything", so all kinds are added before deciding
        // which extra queries to build.
        Set<ElementKind> types = sc.getTypes();
        if (types.isEmpty()) {
            types.addAll(ElementKindUtil.ELEMENT_ALL);
        }

        List<Query> argumentQueryList = new ArrayList<Query>();
        if (types.contains(ElementKind.ARGUMENT)) {
            argumentQueryList.addAll(getArgumentQueries());
        }

        Query adQuery = null;
        if (types.contains(ElementKind.ACTIVITY_DIAGRAM)) {
            adQuery = getChildActivityDiagramQuery();
        }

        Query sdQuery = null;
        if (types.contains(ElementKind.SEQUENCE_DIAGRAM)) {
            sdQuery = getChildSequenceDiagramQuery();
        }

        // The extra queries are built only for kinds that need their own SQL. Without them, the
        // general query alone gives the answer and can be ordered in SQL.
        boolean isSingleQuerySearch = sdQuery == null && adQuery == null
                && argumentQueryList.isEmpty();

        // The flag decides whether the general query gets an ORDER BY; in the merged case the
        // order comes from Collections.sort instead.
        Query generalQuery = getGeneralQuery(isSingleQuerySearch);
        
        if (isSingleQuerySearch) {
            return collectResult(generalQuery);
        }

        return collectResult(generalQuery, sdQuery, adQuery, argumentQueryList);
    }

    /**
     * Builds "SELECT elementId, name FROM element version JOIN picker ON same branch version
     * WHERE" and then appends the shared conditions. Callers append their own conditions after
     * this, so it must be called first on a fresh builder. LIKE values are placed in parameterMap
     * for later binding.
     */
    private void initializeCommonQueryPrefix(SQLBuilder sb, Map<String, Object> parameterMap) {
        // SELECT elementid, name
        // FROM XMELMTVERSION ev
        // JOIN XMVERSIONRELPICKER picker
        // ON (ev.IDOBJBRANCHVERSION = picker.IDOBJBRANCHVERSION)
        // WHERE ...
        MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;
        MetaXmVersionRelPicker picker = ExamQueryCatalog.VERSION_REL_PICKER;
        sb.select(ev.elementId(), ev.name())
                .from(ev)
                .join(picker)
                .expr(ev.idObjBranchVersion(), "=", picker.idObjBranchVersion()).where();
        
        addGeneralSearchCriteria(sb, parameterMap);
        addSkipHiddenRoot(ev, sb);
        addSkipLostAndFound(ev, sb);
        addElementInPicker(picker, sb);
    }
    
    /**
     * pickerId is bound on every query. elementKind is bound only when a kind collection is
     * passed, because the general query without a kind filter has no :elementKind placeholder. The
     * remaining LIKE values come from the map.
     */
    private Query createQueryAndSetParameters(SQLBuilder sb, Map<String,Object> parameterMap, Collection<ElementKind> elementKinds) {
        Query query = em.createNativeQuery(sb.toString());
        query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged());
        if (elementKinds != null) {
            query.setParameter("elementKind", asSQLValues(elementKinds));
        }
        setMoreParameters(query, parameterMap);
        return query;
    }

    /**
     * Builds the broad element query used on every search path.
     */
    private Query getGeneralQuery(boolean isSingleQuerySearch) {
        SQLBuilder sb = new SQLBuilder();
        Map<String,Object> parameterMap = new HashMap<String, Object>();
        initializeCommonQueryPrefix(sb, parameterMap);
        
        MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;
        Collection<ElementKind> elementKinds = null;
        {
            Set<ElementKind> types = sc.getTypes();
            int typeCount = types.size();
            // The kind filter is added only for a partial selection. For example, three chosen
            // kinds give "elementKind IN (:elementKind)", while zero kinds or as many kinds as
            // ELEMENT_ALL add no kind condition.
            if ( (typeCount != 0)
              && (typeCount != ElementKindUtil.ELEMENT_ALL.size()) ) {
                elementKinds = types;
                sb.expr(ev.elementKind(), " IN (:elementKind)");
            }
        }

        if (isSingleQuerySearch) {
            sb.orderBy(ev.name());
        }
        return createQueryAndSetParameters(sb, parameterMap, elementKinds);
    }


    /**
     * Finds elements that count as sequence diagrams, so their rows become
     * SearchResultSerializedSDDetail entries.
     */
    private Query getChildSequenceDiagramQuery() {
        SQLBuilder sb = new SQLBuilder();
        Map<String,Object> parameterMap = new HashMap<String, Object>();
        initializeCommonQueryPrefix(sb, parameterMap);

        // The conditions after useOr are alternatives: an element of kind TEST_SEQUENCE, or a
        // branch version listed by one of the case or operation subqueries whose implAs is the
        // sequence diagram value.
        sb.useOr();
        MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;
        sb.expr(ev.elementKind(), " IN (:elementKind)");
        sb.expr(ev.idObjBranchVersion(), "IN", getAdminCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getLegacyAdminCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getLegacyTestCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getTestCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getOperationQuery());

        Collection<ElementKind> elementKinds = ElementKind.TEST_SEQUENCE.getSingleton();
        Query query = createQueryAndSetParameters(sb, parameterMap, elementKinds);
        // Every subquery uses the same :implAs placeholder, so binding it once on the outer query
        // serves all of them. It is not in the parameter map, so it is set here after the shared
        // binding.
        query.setParameter("implAs", Integer.valueOf(XmImplementedAsKind.SEQUENCE_DIAGRAM.getValue()));
        return query;
    }
    
    /**
     * Same shape as the sequence diagram query, with TEST_ACTIVITY as the kind and the activity
     * diagram implAs value. It has no operation subquery, so only the four case tables are
     * consulted.
     */
    private Query getChildActivityDiagramQuery() {
        SQLBuilder sb = new SQLBuilder();
        Map<String,Object> parameterMap = new HashMap<String, Object>();
        initializeCommonQueryPrefix(sb, parameterMap);

        sb.useOr();
        MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;
        sb.expr(ev.elementKind(), " IN (:elementKind)");
        sb.expr(ev.idObjBranchVersion(), "IN", getAdminCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getLegacyAdminCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getLegacyTestCaseQuery());
        sb.expr(ev.idObjBranchVersion(), "IN", getTestCaseQuery());
        
        Collection<ElementKind> elementKinds = ElementKind.TEST_ACTIVITY.getSingleton();
        Query query = createQueryAndSetParameters(sb, parameterMap, elementKinds);
        query.setParameter("implAs", Integer.valueOf(XmImplementedAsKind.ACTIVITY_DIAGRAM.getValue()));
        return query;
    }

    
    /**
     * Builds one query per table that stores serialised argument lists: operations and operation
     * declarations.
     */
    private List<Query> getArgumentQueries() {
        return Arrays.asList(
                getArgumentQuery(ExamQueryCatalog.OPERATION),
                getArgumentQuery(ExamQueryCatalog.OPERATION_DECL));
    }

    /**
     * Selects the element id and the serialised argument column of the given table, joined to
     * element version and picker. Any table other than the two operation tables has no such column
     * and is rejected with IllegalArgumentException.
     */
    private Query getArgumentQuery(MetaIdObjBranchVersion metaTable) {
        MetaColumn argsSer = null;  // serialisierte Argumente der OP bzw. OPDECL
        if (metaTable instanceof MetaXmOperation) {
            argsSer = ((MetaXmOperation)metaTable).argsSer();
        } else if (metaTable instanceof MetaXmOperationDecl) {
            argsSer = ((MetaXmOperationDecl)metaTable).argsSer();
        } else {
             throw new IllegalArgumentException("Tabelle enth\u00e4lt keine Argumente"); 
        }
        
        MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;
        MetaXmVersionRelPicker picker = ExamQueryCatalog.VERSION_REL_PICKER;
        Map<String,Object> paramMap = new HashMap<String, Object>();

        SQLBuilder sb = new SQLBuilder();
        sb.select(metaTable.elementId(), argsSer)
            .from(ev)
            .join(metaTable)
                .expr(ev.idObjBranchVersion(), "=", metaTable.idObjBranchVersion())
            .join(picker)
                .expr(ev.idObjBranchVersion(), "=", picker.idObjBranchVersion())
        .where();

        addElementInPicker(picker, sb);
        
        // The name pattern is wrapped into an XML fragment and matched case-insensitively against
        // the whole serialised text. This only narrows the rows; the per-argument name match
        // happens later in collectArgumentSearchResult.
        addNonEmptyPattern(sb, sc.getNamePattern(), SearchOpArgumentSOUtil.SearchTag.NAME, argsSer, paramMap);
        String userPattern = sc.getUserPattern();
        if (userPattern != null && !userPattern.isEmpty()) {
            sb.likeIgnoreCase(ev.lastWriteBy(), userPattern, paramMap);
        }
        addNonEmptyPattern(sb, sc.getDescriptionPattern(), SearchDocSOUtil.SearchTag.DESCRIPTION, argsSer, paramMap);
        addNonEmptyPattern(sb, sc.getBeschreibungPattern(), SearchDocSOUtil.SearchTag.BESCHREIBUNG, argsSer, paramMap);
        addNonEmptyPattern(sb, sc.getHistoryPattern(), SearchDocSOUtil.SearchTag.HISTORIE, argsSer, paramMap);

        // Date limits apply to the element version's last write date, as in the general criteria.
        addLastWriteBy(sb, " >= ", sc.getStartDate());
        addLastWriteBy(sb, " <= ", sc.getEndDate());
        
        Query argumentsQuery = em.createNativeQuery(sb.toString());
        argumentsQuery.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged());
        setMoreParameters(argumentsQuery, paramMap);
        return argumentsQuery;
    }

    
    /**
     * Adds a case-insensitive LIKE on the serialised column, using an argument search tag, only
     * when the pattern is non-null and non-empty.
     */
    private static void addNonEmptyPattern(SQLBuilder sb, String pattern,
            SearchOpArgumentSOUtil.SearchTag searchTag, MetaColumn argsSer,
            Map<String, Object> parameterMap) {
        if (pattern != null && !pattern.isEmpty()) {
            String xmlPattern = SearchOpArgumentSOUtil.getXMLSearchCriteria(searchTag, pattern);
            sb.likeIgnoreCase(argsSer, xmlPattern, parameterMap);
        }
    }
    
    /**
     * Overload for documentation tags; it behaves the same way but builds the fragment with
     * SearchDocSOUtil.
     */
    private static void addNonEmptyPattern(SQLBuilder sb, String pattern, SearchDocSOUtil.SearchTag searchTag, MetaColumn argsSer, Map<String,Object> parameterMap) {
        if (pattern != null && !pattern.isEmpty()) {
            String xmlPattern = SearchDocSOUtil.getXMLSearchCriteria(searchTag, pattern);
            sb.likeIgnoreCase(argsSer, xmlPattern, parameterMap);
        }
    }
    
    /**
     * The date is concatenated into the SQL text, not bound. For example, operator " <= " with
     * date 1700 yields a lastWriteDate <= 1700 condition. A null date adds nothing.
     */
    private static void addLastWriteBy(SQLBuilder sb, String operator, Long date) {
        if (date != null) {
            sb.expr(ExamQueryCatalog.ELMT_VERSION.lastWriteDate(), operator + date);
        }
    }


    
    /**
     * Each non-empty criterion adds one condition. Only the name honours the case sensitivity
     * setting; user and the three documentation patterns are always matched ignoring case.
     * Description, Beschreibung and history all search the same descr column, distinguished only
     * by the XML tag their pattern is wrapped in.
     */
    private void addGeneralSearchCriteria(SQLBuilder sb, Map<String,Object> parameterMap) {
        MetaXmElmtVersion ev = ExamQueryCatalog.ELMT_VERSION;

        String namePattern = sc.getNamePattern();
        if (namePattern != null && !namePattern.isEmpty()) {
            if (sc.isCaseSensitive()) {
                sb.like(ev.name(), namePattern, parameterMap);
            } else {
                sb.likeIgnoreCase(ev.name(), namePattern, parameterMap);
            }
        }

        String userPattern = sc.getUserPattern();
        if (userPattern != null && !userPattern.isEmpty()) {
            sb.likeIgnoreCase(ev.lastWriteBy(), userPattern, parameterMap);
        }
        
        String descriptionPattern = sc.getDescriptionPattern();
        if (descriptionPattern != null && !descriptionPattern.isEmpty()) {
            String xmlPattern = SearchDocSOUtil.getXMLSearchCriteria(SearchDocSOUtil.SearchTag.DESCRIPTION, descriptionPattern);
            sb.likeIgnoreCase(ev.descr(), xmlPattern, parameterMap);
        }

        String beschreibungPattern = sc.getBeschreibungPattern();
        if (beschreibungPattern != null && !beschreibungPattern.isEmpty()) {
            String xmlPattern = SearchDocSOUtil.getXMLSearchCriteria(SearchDocSOUtil.SearchTag.BESCHREIBUNG, beschreibungPattern);
            sb.likeIgnoreCase(ev.descr(), xmlPattern, parameterMap);
        }
        
        String historyPattern = sc.getHistoryPattern();
        if (historyPattern != null && !historyPattern.isEmpty()) {
            String xmlPattern = SearchDocSOUtil.getXMLSearchCriteria(SearchDocSOUtil.SearchTag.HISTORIE, historyPattern);
            sb.likeIgnoreCase(ev.descr(), xmlPattern, parameterMap);
        }

        Long startDate = sc.getStartDate();
        if (startDate != null) {
            sb.expr(ev.lastWriteDate(), " >= " + startDate);
        }

        Long endDate = sc.getEndDate();
        if (endDate != null) {
            sb.expr(ev.lastWriteDate(), " <= " + endDate);
        }
    }

    /**
     * These four helpers differ only in the case table passed to getAbstractCaseQuery.
     */
    private static SQLBuilder getLegacyTestCaseQuery() {
        return getAbstractCaseQuery(ExamQueryCatalog.LEGACY_TEST_CASE);
    }

    private static SQLBuilder getLegacyAdminCaseQuery() {
        return getAbstractCaseQuery(ExamQueryCatalog.LEGACY_ADMIN_CASE);
    }

    private static SQLBuilder getTestCaseQuery() {
        return getAbstractCaseQuery(ExamQueryCatalog.TEST_CASE);
    }

    private static SQLBuilder getAdminCaseQuery() {
        return getAbstractCaseQuery(ExamQueryCatalog.ADMIN_CASE);
    }
    /**
     * SELECT IDOBJBRANCHVERSION FROM &lt;case table&gt; WHERE IMPLAS = :implAs
     */
    private static SQLBuilder getAbstractCaseQuery(MetaXmAbstractCase ac) {
        // A builder rather than a query is returned, so the caller can embed it as an IN subquery.
        // Its :implAs placeholder is bound on the outer query.
        SQLBuilder sb = new SQLBuilder();
        sb.select(ac.idObjBranchVersion()).from(ac).where().
           expr(ac.implAs(), "= (:implAs)");
        return sb;
    }

    /**
     * Used only by the sequence diagram query, since operations can be implemented as sequence
     * diagrams here.
     */
    private static SQLBuilder getOperationQuery() {
        // select IDOBJBRANCHVERSION from XMOPERATION where IMPLAS = :implAs
        final MetaXmOperation op = ExamQueryCatalog.OPERATION;
        SQLBuilder sb = new SQLBuilder();
        sb.select(op.idObjBranchVersion()).from(op).where().
           expr(op.implAs(), "= (:implAs)");
        return sb;
    }

    /**
     * Single-query path: rows arrive already ordered by name from SQL, so no sort follows the
     * start package filter.
     */
    private List<SearchResultDetail> collectResult(Query query) {
        List<SearchResultDetail> searchResults = new ArrayList<SearchResultDetail>();
        collectSearchResult(query, null, searchResults);
        filterByStartPackages(searchResults, sc);
        return searchResults;
    }

    /**
     * Without picker IDs, no query is run and an empty list is returned. Otherwise rows are
     * appended in a fixed order: general, sequence diagram, activity diagram, then arguments.
     * Filtering and sorting come last, so the final order does not depend on that sequence.
     */
    private List<SearchResultDetail> collectResult(Query general, Query sd, Query ad, List<Query> arg) {
        if (!CallerContext.hasPickerIDs()) {
            return Collections.<SearchResultDetail>emptyList();
        }
        final List<SearchResultDetail> searchResultSet = new ArrayList<SearchResultDetail>(1000);
        collectSearchResult(general, null, searchResultSet);
        collectSearchResult(sd, ElementKind.SEQUENCE_DIAGRAM, searchResultSet);
        collectSearchResult(ad, ElementKind.ACTIVITY_DIAGRAM, searchResultSet);
        collectArgumentSearchResults(arg, searchResultSet);
        filterByStartPackages(searchResultSet, sc);
        Collections.sort(searchResultSet);
        return searchResultSet;
    }

    /**
     * A null query is skipped, which covers diagram queries that were not requested. Column 0 is a
     * numeric element id and column 1 is the name. The kind argument picks the detail subclass,
     * and null gives a plain SearchResultDetail with the id converted by IdUtil.asXML.
     */
    private static void collectSearchResult(Query query, ElementKind elementKind, Collection<SearchResultDetail> searchResult) {
        if (query == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<Object[]> result = query.getResultList();
        for (Iterator<Object[]> it = result.iterator(); it.hasNext(); ) {
            Object obj[] = it.next();
            long elementId = ((Number) obj[0]).longValue();
            if (elementKind == ElementKind.SEQUENCE_DIAGRAM) {
                searchResult.add(new SearchResultSerializedSDDetail(elementId, (String)obj[1]));
            } else if (elementKind == ElementKind.ACTIVITY_DIAGRAM) {
                searchResult.add(new SearchResultSerializedADDetail(elementId, (String)obj[1]));
            } else {
                searchResult.add(new SearchResultDetail(IdUtil.asXML(elementId), (String)obj[1]));
            }
        }
    }
    
    /**
     * The name pattern is converted once for all argument rows. In case-insensitive mode it is
     * lowercased before quoting, so it can match against lowercased names. A null pattern in that
     * mode stays null, and then every argument matches.
     */
    private void collectArgumentSearchResults(List<Query> argumentQueryList, List<SearchResultDetail> searchResultSet) {
        String convertedNamePattern = null;
        {
            String namePattern = sc.getNamePattern();
            if (sc.isCaseSensitive()) {
                convertedNamePattern = WildcardUtil.quoteExceptSQLWildcards(namePattern);
            } else if (namePattern != null) {
                convertedNamePattern = WildcardUtil.quoteExceptSQLWildcards(namePattern.toLowerCase());
            }
        }

        for (Query q : argumentQueryList) {
            // A new XML processor is created for each query's result list.
            FastXMLProcessor processor = new FastXMLProcessor();
            @SuppressWarnings("unchecked")
            List<Object[]> results = q.getResultList();
            collectArgumentSearchResult(results, convertedNamePattern, processor, searchResultSet);
        }
    }
    
    /**
     * Rows whose argument column is neither String nor Clob are skipped. A read or deserialisation
     * failure is logged with the element id, and the loop continues with the next row, so one
     * faulty row does not abort the search.
     */
    private void collectArgumentSearchResult(List<Object[]> sqlResult, String convertedNamePattern,
            FastXMLProcessor processor, List<SearchResultDetail> searchResultSet) {
        String argSer;
        for (Object[] obj : sqlResult) {
            long elementid = ((Number) obj[0]).longValue();
            // The serialised argument-list is either saved as Clob or String
            Object object = obj[1];
            try {
                if (object instanceof String) {
                    argSer = (String) object;
                } else if (object instanceof Clob) {
                    Clob clob = (Clob)object;
                    // Clob positions start at 1, so this reads the whole content; the length is
                    // cast to int.
                    argSer = clob.getSubString(1, (int)clob.length());
                } else {
                    continue;
                }
                OpOperationSO opSO = (OpOperationSO) processor.convertToEObject(argSer);
                collectArgumentSearchResult(elementid, opSO, convertedNamePattern, searchResultSet);
            } catch (IOException | SQLException e) {
                ExamLogger.getLogger(ModelElementSearch.class).error(LogCode.WARN_FAULTY_DESERIALIZATION, e,
                        "Deserialisieren der Argumente von '%s' wirft Exception",
                        String.valueOf(elementid));
            }
        }
    }

    /**
     * String.matches tests the whole name against the converted pattern. For example, a
     * case-insensitive search for "Speed" compares the lowercased name with the lowercased
     * pattern. Each matching argument yields a result whose id combines the element id and the
     * argument's local id.
     */
    private void collectArgumentSearchResult(long elementid, OpOperationSO opSO, String convertedNamePattern,
            List<SearchResultDetail> searchResultSet) {
        if (opSO == null) {
            return;
        }
        for (OpArgumentSO argumentSO : opSO.getArgs()) {
            String name = argumentSO.getName();
            boolean match = true;
            if (convertedNamePattern != null) {
                if (sc.isCaseSensitive()) {
                    match = name.matches(convertedNamePattern);
                } else {
                    match = name.toLowerCase().matches(convertedNamePattern);
                }
            }
            if (match) {
                final String id = IdUtilSO.convertArgumentId2XML(elementid, argumentSO.getLocalId());
                searchResultSet.add(new SearchResultDetail(id, name));
            }
        }
    }

    /**
     * The root package id is placed into the SQL as a literal, so that element never appears in
     * results.
     */
    private static void addSkipHiddenRoot(MetaXmElmtVersion ev, SQLBuilder sb) {
        final Long hiddenRootId = SpecialModelElements.getRootPackageId(new ModelElement());
        sb.expr(ev.elementId(), "!= " + hiddenRootId);
    }

    /**
     * Excludes the lost-and-found package in the same way as the hidden root.
     */
    private static void addSkipLostAndFound(MetaXmElmtVersion ev, SQLBuilder sb) {
        final Long lostAndFoundPackageId = SpecialModelElements.getLostAndFoundPackageId(new ModelElement());
        sb.expr(ev.elementId(), "!= " + lostAndFoundPackageId);
    }
}
