/*
 * Turns a pattern into a lowercased SQL LIKE pattern that matches an operation argument's
 * serialized name attribute. A fresh argument gets the pattern as its name and is serialized.
 * parseSearchPattern then cuts out the name attribute fragment, which is wrapped in % and
 * lowercased. NAME is the only tag.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.LogCode;
import de.vw.exam.server.data.design.so.op.OpArgumentSO;
import de.vw.exam.server.data.design.so.op.OpMeta;
import de.vw.exam.server.data.design.so.op.devel.OpArgumentSOUtil;
import de.vw.exam.server.data.design.util.SOConverter;
import de.vw.exam.server.shared.common.log.ExamLogger;

import java.io.IOException;

public class SearchOpArgumentSOUtil {
	
	private SearchOpArgumentSOUtil() {}
		
	/**
	 * Fragment boundaries: from the name attribute and its opening quote up to the next quote.
	 */
	public static final String NAME_BEGIN_TAG = OpArgumentSOUtil.NAME + "=" + "\"";
	public static final String NAME_END_TAG = "\"";
	
	public static enum SearchTag {
		NAME
	}	
	
	public static String getXMLSearchCriteria(SearchTag searchTag, String searchPattern) {

		OpArgumentSO argumentSO = createOpArgumentSO(searchTag, searchPattern);
		SOConverter soConverter = new SOConverter();
		
		String serializedOpArgumentSO;
		try {
			serializedOpArgumentSO = soConverter.doSerializeSO(argumentSO);
		} catch (IOException e) {
			ExamLogger.getLogger(SearchDocSOUtil.class)
					.error(LogCode.ERR_MODELAPI_READ_INTERNAL, e, "Error converting argument search pattern");
			// With an empty serialization, parseSearchPattern returns "" and the result becomes
			// "%%".
			serializedOpArgumentSO = "";
		}
		
		String xmlSearchPattern = parseSearchPattern(searchTag, serializedOpArgumentSO);
		StringBuilder sb = new StringBuilder(xmlSearchPattern.length() + 2);
		sb.append("%");
		sb.append(xmlSearchPattern);
		sb.append("%");
				
		return sb.toString().toLowerCase();
	}
	
	private static String parseSearchPattern(SearchTag searchTag, String serializedOpArgumentSO) {
		int beginIndex = -1;
		int endIndex = -1;
		switch (searchTag) {
		case NAME:
			beginIndex = serializedOpArgumentSO.indexOf(NAME_BEGIN_TAG);
			// endIndex is moved past the closing quote, so the fragment keeps both quotes; for
			// example, the pattern Ab yields % plus NAME_BEGIN_TAG, ab, a quote and %, all
			// lowercased.
			endIndex = serializedOpArgumentSO.indexOf(NAME_END_TAG, beginIndex + NAME_BEGIN_TAG.length()) + NAME_END_TAG.length();
			break;		
		default:
			break;
		}
		
		if (beginIndex <= -1 || endIndex < beginIndex) {
			return "";
		}
		
		return serializedOpArgumentSO.substring(beginIndex, endIndex);
	}
	
	private static OpArgumentSO createOpArgumentSO(SearchTag searchTag, String searchPattern) {
		OpArgumentSO opArgumentSO = OpMeta.FACTORY.createOpArgumentSO();
		switch (searchTag) {
		case NAME:
			opArgumentSO.setName(searchPattern);
			break;
		default:
			break;
		}
		
		return opArgumentSO;
	}

}
