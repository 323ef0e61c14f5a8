/*
 * Finds model elements whose serialized implementation text matches a string pattern and returns
 * their XML ids. find() checks which element kinds and implementation kinds the criteria request
 * and runs one native query per selected kind. Every query is built by prepareSQLBuilder,
 * restricted to the caller's enlarged picker ids and filtered by a LIKE on the implementation
 * column. Each query's element ids are appended to one shared result list. Python bodies are
 * matched with the raw pattern; all other kinds are matched with the pattern as it appears after
 * XML serialization. The merged list is then passed to filterByStartPackages.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;
import de.vw.exam.server.bo.modelling.modelapi.api.se.StringSearchCriteria;
import de.vw.exam.server.data.core.sql.query.SQLBuilder;
import de.vw.exam.server.data.design.po.query.ExamQueryCatalog;
import de.vw.exam.server.data.design.po.query.MetaImplementation;
import de.vw.exam.server.data.design.po.query.MetaXmAbstractCase;
import de.vw.exam.server.data.design.po.query.MetaXmOperation;
import de.vw.exam.server.data.design.po.query.MetaXmVersionRelPicker;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.data.design.so.doc.DocMeta;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.util.SOConverter;
import de.vw.exam.server.shared.common.log.ExamLogger;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

/**
 * The search implementation for modelElements is available for the following implementation kinds<br>
 * - {@link XmImplementedAsKind#SEQUENCE_DIAGRAM}<br>
 * - {@link XmImplementedAsKind#PYTHON_BODY}<br>
 * <p>
 * The search on {@link #find()} just searches in the whole implementation by column {@link MetaImplementation#implSer()}
 */
public class ModelElementStringSearch extends AbstractModelElementSearch<SearchResult> {
	
	/**
	 * Criteria supplied at construction; find reads the pattern, element kinds and implementation
	 * kinds from it, and prepareSQLBuilder reads case sensitivity from it.
	 */
	private StringSearchCriteria searchCriteria;
		
	public ModelElementStringSearch(StringSearchCriteria stringSc) {
		this.searchCriteria = stringSc;
	}
	
	/**
	 * <ul>
	 * <li>Operation implementations as Python body, searched with the plain pattern</li>
	 * <li>Operation implementations as SequenceDiagram and test/admin cases, searched with the XML-escaped pattern</li>
	 * </ul>
	 */
	@Override
	public List<SearchResult> find() {
		List<SearchResult> results = new ArrayList<>();
		
		String searchPattern = searchCriteria.getSearchPattern();
		// An empty pattern returns the empty list before any serialization or query runs.
		if (StringUtil.isEmpty(searchPattern)) {
			return results;
		}
				
		// Computed once and shared by the sequence diagram query and every case query.
		String pattern = getXMLSearchPattern(searchPattern);			
				
		Set<ElementKind> types = searchCriteria.getTypes();		
		// Operation implementations are searched only when OPERATION_IMPLEMENTATION is requested,
		// and then with one query per requested implementation kind, each bound to its own implAs
		// value.
		if (types.contains(ElementKind.OPERATION_IMPLEMENTATION)) {
			boolean doPython = searchCriteria.getImplementedAs().contains(XmImplementedAsKind.PYTHON_BODY);				
			boolean doSD = searchCriteria.getImplementedAs().contains(XmImplementedAsKind.SEQUENCE_DIAGRAM);			
			
			if (doPython) {
				collectSearchResult(ExamQueryCatalog.OPERATION, XmImplementedAsKind.PYTHON_BODY, searchPattern, results);
			}
			if (doSD) {
				collectSearchResult(ExamQueryCatalog.OPERATION, XmImplementedAsKind.SEQUENCE_DIAGRAM, pattern, results);
			}						
		}
		
		// Each collect call does nothing when its kind is not among the requested types; the
		// overload is chosen by the static type of the catalog entry, and the abstract-case
		// overload also restricts rows to sequence diagram implementations.
		collect(types.contains(ElementKind.TEST_CASE), 			ExamQueryCatalog.TEST_CASE,  		pattern, results);
		collect(types.contains(ElementKind.LEGACY_TEST_CASE), 	ExamQueryCatalog.LEGACY_TEST_CASE, 	pattern, results);
		collect(types.contains(ElementKind.TEST_SEQUENCE), 		ExamQueryCatalog.TEST_SEQUENCE, 	pattern, results);
		collect(types.contains(ElementKind.ADMIN_CASE),			ExamQueryCatalog.ADMIN_CASE, 		pattern, results);
		collect(types.contains(ElementKind.LEGACY_ADMIN_CASE),  ExamQueryCatalog.LEGACY_ADMIN_CASE, pattern, results);
		
		// Runs after all queries, so the start-package filter applies to the merged list.
		filterByStartPackages(results, searchCriteria);

		return results;
	}

	/**
	 * Searches one implementation table without any implementation-kind condition; the LIKE values
	 * that prepareSQLBuilder records in parameterMap must be bound through setMoreParameters, or
	 * the native query keeps unbound placeholders.
	 */
	private void collect(boolean doIt, MetaImplementation metaImpl, String xmlSearchPattern, List<SearchResult> results) {
		if (!doIt) {
			return;
		}
		
		Map<String, Object> parameterMap = new HashMap<>();
		SQLBuilder sb = prepareSQLBuilder(metaImpl, xmlSearchPattern, parameterMap);
		Query query = em.createNativeQuery(sb.toString());
		query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged());
		setMoreParameters(query, parameterMap);				
		collectSearchResult(query, results);
	}

	/**
	 * Same as the overload above, but appends an implAs condition fixed to SEQUENCE_DIAGRAM, so
	 * case rows implemented any other way are not returned.
	 */
	private void collect(boolean doIt, MetaXmAbstractCase metaAbstractCase, String xmlSearchPattern, List<SearchResult> results) {
		if (!doIt) {
			return;
		}
		
		Map<String, Object> parameterMap = new HashMap<>();
		SQLBuilder sb = prepareSQLBuilder(metaAbstractCase, xmlSearchPattern, parameterMap);
		sb.expr(metaAbstractCase.implAs(), "= (:implementedAsImpl)");
		Query query = em.createNativeQuery(sb.toString());
		// Binds the placeholder written into the condition above; its value is the sequence
		// diagram kind narrowed to a Short.
		query.setParameter("implementedAsImpl", Short.valueOf((short) XmImplementedAsKind.SEQUENCE_DIAGRAM.getValue()));
		query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged());
		setMoreParameters(query, parameterMap);						
		collectSearchResult(query, results);		
	}

	/**
	 * Operation search for a single implementation kind: the implAs condition is bound to the
	 * given kind, so find calls this once per requested kind.
	 */
	private void collectSearchResult(MetaXmOperation metaOperation, XmImplementedAsKind implAs, String searchPattern, List<SearchResult> results) {
		Map<String, Object> parameterMap = new HashMap<>();
		SQLBuilder sb = prepareSQLBuilder(metaOperation, searchPattern, parameterMap);
		sb.expr(metaOperation.implAs(), "= (:implementedAsImpl)");
		Query query = em.createNativeQuery(sb.toString());
		query.setParameter("implementedAsImpl", Short.valueOf((short) implAs.getValue()));
		query.setParameter("pickerId", CallerContextExtended.getPickerIdsEnlarged());
		setMoreParameters(query, parameterMap);						
		collectSearchResult(query, results);
	}

	private static void collectSearchResult(Query query, List<SearchResult> results) {		
		// Each row is the single selected elementId column, read as a Number and converted with
		// IdUtil.asXML; for example, a row value 42 becomes the XML id for element 42.
		for(Object obj : query.getResultList()) {
			long elementId = ((Number) obj).longValue();
			results.add(new SearchResult(IdUtil.asXML(elementId)));
		}		
	}
	
	/**
	 * Builds SELECT elementId FROM the given table, joined to the version picker on
	 * idObjBranchVersion, then adds the picker condition through addElementInPicker and a LIKE on
	 * implSer. The LIKE records its value in parameterMap. pickerId is not bound here; every
	 * caller binds it, and callers may append further conditions.
	 */
	private SQLBuilder prepareSQLBuilder(MetaImplementation metaImpl, String searchPattern, Map<String, Object> parameterMap) {
		MetaXmVersionRelPicker picker = ExamQueryCatalog.VERSION_REL_PICKER;
		SQLBuilder sb = new SQLBuilder();
		sb.select(metaImpl.elementId())
		.from(metaImpl)
		.join(picker)
		.expr(metaImpl.idObjBranchVersion(), "=", picker.idObjBranchVersion())
		.where();
		addElementInPicker(picker, sb);								
		
		// Case sensitivity switches between like and likeIgnoreCase; the pattern is passed on
		// unchanged.
		if (searchCriteria.isCaseSensitive()) {
			sb.like(metaImpl.implSer(), searchPattern, parameterMap);
		} else {
			sb.likeIgnoreCase(metaImpl.implSer(), searchPattern, parameterMap);
		}
		
		return sb;
	}

	/**
	 * Serializes a document whose only content is the pattern as history. beginIndex lands just
	 * after HISTORY_BEGIN_TAG and endIndex at the next quote. The result is therefore the pattern
	 * as escaped by the serializer, without the attribute name or quotes. SearchDocSOUtil's
	 * HISTORIE fragment, by contrast, keeps both.
	 */
	private static String getXMLSearchPattern(String searchPattern) {
		DocSO docSO = DocMeta.FACTORY.createDocSO();
		docSO.setHistory(searchPattern);				
		SOConverter soConverter = new SOConverter();
		
		String serializedDocSO;
		try {
			serializedDocSO = soConverter.doSerializeSO(docSO);
		} catch (IOException e) {
			ExamLogger.getLogger(SearchDocSOUtil.class)
					.error(LogCode.ERR_MODELAPI_READ_INTERNAL, e, "Error converting document search pattern");
			serializedDocSO = "";
		}
		
		int beginIndex = serializedDocSO.indexOf(SearchDocSOUtil.HISTORY_BEGIN_TAG) + SearchDocSOUtil.HISTORY_BEGIN_TAG.length();
		int endIndex   = serializedDocSO.indexOf("\"", beginIndex);
		
		return serializedDocSO.substring(beginIndex, endIndex);
	}
	

}
