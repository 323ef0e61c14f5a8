/*
 * Turns a search pattern into a lowercased SQL LIKE pattern that matches the pattern as it appears
 * inside a serialized document. createDocSO places the pattern in one slot of an otherwise fresh
 * document, chosen by SearchTag: German description, English description or history. The document
 * is serialized, parseSearchPattern cuts out the fragment for that slot, and getXMLSearchCriteria
 * wraps it in % wildcards and lowercases it.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocMeta;
import de.vw.exam.server.data.design.so.doc.DocSO;
import de.vw.exam.server.data.design.so.doc.devel.DocSOUtil;
import de.vw.exam.server.data.design.util.SOConverter;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.io.IOException;

public class SearchDocSOUtil {
	
	private SearchDocSOUtil() {}
	
	/**
	 * Prefixes located by parseSearchPattern; the language values here must equal those set in
	 * createDocSO, or the element is not found.
	 */
	public static final String BESCHREIBUNG_BEGIN_TAG = "<" + DocSOUtil.DOC + " " + DocSOUtil.LANG + "=" + "\"" + "de" + "\" " + DocSOUtil.TEXT + "=" + "\"";
	public static final String DESCRIPTION_BEGIN_TAG  = "<" + DocSOUtil.DOC + " " + DocSOUtil.LANG + "=" + "\"" + "en" + "\" " + DocSOUtil.TEXT + "=" + "\"";
	
	public static final String DESCRIPTION_BESCHREIBUNG_END_TAG = "\"/" + ">";
	
	/**
	 * History is written as an attribute, so its fragment runs from the attribute name through its
	 * closing quote.
	 */
	public static final String HISTORY_BEGIN_TAG = DocSOUtil.HIST + "=" + "\"";
	public static final String HISTORY_END_TAG = "\"";
	
	public static enum SearchTag {
		BESCHREIBUNG,
		DESCRIPTION,
		HISTORIE
	}	
	
	public static String getXMLSearchCriteria(SearchTag searchTag, String searchPattern) {

		DocSO docSO = createDocSO(searchTag, searchPattern);
		SOConverter soConverter = new SOConverter();
		
		String serializedDocSO;
		try {
			serializedDocSO = soConverter.doSerializeSO(docSO);
		} catch (IOException e) {
			ExamLogger.getLogger(SearchDocSOUtil.class)
					.error(LogCode.ERR_MODELAPI_READ_INTERNAL, e, "Error converting document search pattern");
			// After a serialization failure, the empty string makes parseSearchPattern return "",
			// so the method returns "%%".
			serializedDocSO = "";
		}
		
		String xmlSearchPattern = parseSearchPattern(searchTag, serializedDocSO);
		StringBuilder sb = new StringBuilder(xmlSearchPattern.length() + 2);
		sb.append("%");
		sb.append(xmlSearchPattern);
		sb.append("%");
				
		// The whole string is lowercased, including the tag text around the pattern; for example,
		// HISTORIE with Foo yields % plus HISTORY_BEGIN_TAG, foo, a quote and %, all in lower
		// case.
		return sb.toString().toLowerCase();
	}
	
	/**
	 * Returns the fragment from the start of the begin tag through the end of the end tag, both
	 * tags included. A begin tag that is not found leaves beginIndex at -1, and an end index below
	 * the begin index also gives "".
	 */
	private static String parseSearchPattern(SearchTag searchTag, String serializedDocSO) {
		int beginIndex = -1;
		int endIndex = -1;
		switch (searchTag) {
		case BESCHREIBUNG:
			beginIndex = serializedDocSO.indexOf(BESCHREIBUNG_BEGIN_TAG);
			endIndex   = serializedDocSO.indexOf(DESCRIPTION_BESCHREIBUNG_END_TAG, beginIndex + BESCHREIBUNG_BEGIN_TAG.length()) + DESCRIPTION_BESCHREIBUNG_END_TAG.length();
			break;
		case DESCRIPTION:
			beginIndex = serializedDocSO.indexOf(DESCRIPTION_BEGIN_TAG);
			endIndex = serializedDocSO.indexOf(DESCRIPTION_BESCHREIBUNG_END_TAG, beginIndex + DESCRIPTION_BEGIN_TAG.length()) + DESCRIPTION_BESCHREIBUNG_END_TAG.length();
			break;
		case HISTORIE:
			beginIndex = serializedDocSO.indexOf(HISTORY_BEGIN_TAG);
			endIndex = serializedDocSO.indexOf(HISTORY_END_TAG, beginIndex + HISTORY_BEGIN_TAG.length()) + HISTORY_END_TAG.length();
			break;		
		default:
			break;
		}
		
		if (beginIndex <= -1 || endIndex < beginIndex) {
			return "";
		}
		
		return serializedDocSO.substring(beginIndex, endIndex);
	}
	
	/**
	 * Only the slot selected by searchTag is filled; the rest of the document stays as the factory
	 * creates it.
	 */
	private static DocSO createDocSO(SearchTag searchTag, String searchPattern) {
		DocSO docSO = DocMeta.FACTORY.createDocSO();
		switch (searchTag) {
		case BESCHREIBUNG:
			DocDescriptionSO beschreibungSO = DocMeta.FACTORY.createDocDescriptionSO();
			beschreibungSO.setLang("de");
			beschreibungSO.setDescription(searchPattern);
			docSO.getDescriptions().add(beschreibungSO);
			break;
		case DESCRIPTION:
			DocDescriptionSO descriptionSO = DocMeta.FACTORY.createDocDescriptionSO();
			descriptionSO.setLang("en");
			descriptionSO.setDescription(searchPattern);
			docSO.getDescriptions().add(descriptionSO);
			break;
		case HISTORIE:
			docSO.setHistory(searchPattern);
			break;
		default:
			break;
		}
		
		return docSO;
	}

}
