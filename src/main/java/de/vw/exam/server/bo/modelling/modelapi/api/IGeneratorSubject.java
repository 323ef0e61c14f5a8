/*
 * Adds the element kind to the subject's id, branch, version and context.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * A generator subject whose element kind is known.
 */
public interface IGeneratorSubject extends IUntypedGeneratorSubject {
    ElementKind getSubjectElementKind();
}
