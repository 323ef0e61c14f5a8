/*
 * Concrete delete adapter with no overrides; child lookup and the choice of delete action both
 * come unchanged from DeleteAdapter.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;

public class DefaultDeleteAdapter extends DeleteAdapter {

	public DefaultDeleteAdapter(String sessionId, SaveContext ctx, AuthAccess authAccess) {
		super(sessionId, ctx, authAccess);
	}

}
