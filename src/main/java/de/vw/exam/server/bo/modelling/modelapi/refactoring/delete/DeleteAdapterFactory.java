/*
 * Picks the delete adapter for an element kind. Packages and arguments each get their own adapter,
 * and the three operation kinds share one operation adapter. Stereotypes get an adapter that also
 * receives the copy/delete kind, and every other kind falls back to the default adapter.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.CopyDeleteKind;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DefaultDeleteAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DeleteAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DeleteArgumentAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DeleteOperationAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DeletePackageAdapter;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.delete.adapter.DeleteStereotypeAdapter;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

public class DeleteAdapterFactory {

	/**
	 * The private constructor stops instantiation, since create is static.
	 */
	private DeleteAdapterFactory() {
	}

	/**
	 * Creates an adapter for deletion of elements of the specified type
	 * 
	 * @param elementKind
	 * @param sessionId
	 * @param ctx
	 * @param authAccess
	 * @param copyDeletekind
	 * @return
	 */
	public static DeleteAdapter create(ElementKind elementKind, String sessionId, SaveContext ctx,
			AuthAccess authAccess, CopyDeleteKind copyDeletekind) {
		// Each call builds a new adapter sharing the given session, save context and
		// authorization, and nothing is cached here. Switching on a null kind throws
		// NullPointerException.
		switch (elementKind) {
		case PACKAGE:
			return new DeletePackageAdapter(sessionId, ctx, authAccess);
		case ARGUMENT:
			return new DeleteArgumentAdapter(sessionId, ctx, authAccess);
		case ARTIFICIAL_OPERATION:
		case OPERATION_DECLARATION:
		case OPERATION_IMPLEMENTATION:
			return new DeleteOperationAdapter(sessionId, ctx,
					authAccess);
		case STEREOTYPE:
			// copyDeletekind is passed on only for stereotypes; every other kind ignores it.
			return new DeleteStereotypeAdapter(sessionId, ctx,
					authAccess, copyDeletekind);
		default:
			return new DefaultDeleteAdapter(sessionId, ctx, authAccess);
		}
	}

}
