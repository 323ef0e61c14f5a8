package de.vw.exam.server.bo.modelling.modelapi.search;

import de.vw.exam.server.bo.modelling.modelapi.api.se.SearchResultDetail;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

public class SearchResultSerializedADDetail extends SearchResultDetail {

	private static final long serialVersionUID = 1L;

	/**
	 * @param id : Noch nicht in XML Form; converted here as parameter of an activity diagram.
	 */
	public SearchResultSerializedADDetail(long id, String name) {
		// The raw numeric id becomes an XML id marking it as a parameter of an activity diagram.
		super(IdUtil.asXML(id, ElementKind.PARAMETER, ElementKind.ACTIVITY_DIAGRAM), name);
	}

}
