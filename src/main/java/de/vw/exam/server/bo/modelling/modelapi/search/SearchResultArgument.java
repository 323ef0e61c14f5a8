/*
 * A search result that carries, besides the element id passed to SearchResult, the serialized
 * argument list given at construction, which its getter returns unchanged.
 */
package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResult;

public class SearchResultArgument extends SearchResult {
	
	private static final long serialVersionUID = 1L;
	
	private String argumentListSerialized;
	
	public SearchResultArgument(long id, String argumentListSerialized) {
		super(id);
		this.argumentListSerialized = argumentListSerialized;
	}	
	
	public String getArgumentListSerialized() {
		return argumentListSerialized;
	}


}
