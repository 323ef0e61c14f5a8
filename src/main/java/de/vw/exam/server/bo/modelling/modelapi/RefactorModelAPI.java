/*
 * Exposes rename, copy, move, delete and conversion operations on model elements as a stateless
 * bean, handing each call to a new RefactorModelElement built from the session id and the two
 * injected APIs. Every operation creates its own RefactorModelElement, so nothing from one request
 * is kept on the bean for the next. The shorter overloads fill in defaults and forward to the
 * fuller variant. Results come back as a SaveContext, except for the class-conversion impact
 * count, which is an int array.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import de.vw.exam.server.bo.modelling.modelapi.api.IModelAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.IVersionConfigAPI;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.local.RefactorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.impl.RefactorModelElement;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.server.shared.common.annotation.ExamInterceptors;
import de.vw.exam.server.shared.common.em.CreateCurrentEntityManagerInterceptor;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

import org.eclipse.jdt.annotation.Checks;

/**
 * Implementation of the Refactoring-API. Is able to move, rename and change
 * models and delete elements.
 */
@Stateless
@Local(RefactorModelAPILocal.class)
@EJB(name = "java:global/exam/RefactorModelAPILocal", beanInterface = RefactorModelAPILocal.class)
@ExamInterceptors(CreateCurrentEntityManagerInterceptor.class)
public class RefactorModelAPI implements RefactorModelAPILocal {

	/**
	 * Injected by global JNDI lookup and given to every RefactorModelElement together with
	 * modelAPI.
	 */
	@EJB(lookup = "java:global/exam/VersionConfigAPILocal")
	private IVersionConfigAPI versionConfigAPI;

	@EJB(lookup = "java:global/exam/ModelAPILocal")
	private IModelAPI modelAPI;

	/**
	 * @return the loaded versionConfigAPI
	 */
	protected IVersionConfigAPI getVersionConfigAPI() {
		// Fails fast if injection did not happen, so a null API never reaches
		// RefactorModelElement.
		return Checks.requireNonNull(this.versionConfigAPI);
	}

	/**
	 * @return the loaded modelAPI
	 */
	protected IModelAPI getModelAPI() {
		return Checks.requireNonNull(this.modelAPI);
	}

	@Override
	public SaveContext rename(String sessionId, Map<String, String> idsToName) {
		// Starts from an empty SaveContext, so the returned context holds only the changes made by
		// this rename.
		return rename(sessionId, new SaveContext(), idsToName);
	}

	@Override
	public SaveContext rename(String sessionId, SaveContext ctx, Map<String, String> idsToName) {
		// The helper is bound to the session id here, so the caller's context decides which
		// session the renamed elements are saved in.
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		return rme.rename(ctx, idsToName);
	}

	@Override
	public SaveContext copyElementsTo(String sessionId, String newParent, List<String> toCopy,
			IJobProgressMonitor monitor) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		return rme.copyElementsTo(newParent, toCopy, monitor);
	}

	@Override
	public SaveContext moveElementsTo(String sessionId, String newParent, List<String> toMove, boolean tssMove,
			IJobProgressMonitor monitor) {
		// Forwards with refactorOthers set to true.
		return moveElementsTo(sessionId, newParent, toMove, tssMove, true, monitor);
	}

	@Override
	public SaveContext moveElementsTo(String sessionId, String newParent, List<String> toMove, boolean tssMove,
			boolean refactorOthers, IJobProgressMonitor monitor) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		// Passes false as the fourth flag. Only moveElementsWithUuidsTo passes true there; apart
		// from that flag, the two move paths differ only in tssMove and refactorOthers.
		return rme.moveElementsTo(newParent, toMove, tssMove, false, refactorOthers, monitor);
	}

	@Override
	public SaveContext moveElementsWithUuidsTo(String sessionId, String newParent, List<String> toMove,
			IJobProgressMonitor monitor) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		// Fixes tssMove to false, the fourth flag to true and refactorOthers to true, so the
		// caller cannot choose these.
		return rme.moveElementsTo(newParent, toMove, false, true, true, monitor);
	}

	@Override
	public SaveContext copyTestCaseTo(String sessionId, Long parentId, Long testCaseId) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		return rme.copyTestCaseTo(parentId, testCaseId);
	}

	@Override
	public SaveContext deleteElements(String sessionId, List<String> toDelete, IJobProgressMonitor monitor) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		return rme.deleteElements(toDelete, monitor);
	}

	@Override
	public SaveContext convertTestFlows(String sessionId, ElementKind elementType,
			ImplementationDiagramType diagramType, List<Long> flowIds) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		// The element kind and diagram type are passed through unchanged for every flow id in the
		// list.
		return rme.convertTestFlows(elementType, diagramType, flowIds);
	}

	@Override
	public SaveContext convertOperationImplType(String sessionId, List<Long> operationIds,
			ImplementationType implType) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		return rme.convertOperationImplType(operationIds, implType);
	}

	/**
	 * Converts a class in an class-interface or an interface-class and their
	 * relations.
	 */
	@Override
	public SaveContext convertClass(String sessionId, ElementKind elementType, Long id) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		// The element kind is passed on as given; which conversion direction is applied is decided
		// inside RefactorModelElement.
		return rme.convertClass(elementType, id);
	}

	/**
	 * calculates the number of all connected superordinate elements and the
	 * number of operations
	 *
	 * @return array with two elements: length-2-Array: <code>result[0] = Number
	 *         of element relations</code>; <code>result[1] = Number of
	 *         operations</code>
	 */
	@Override
	public int[] calculateConvertClassImpact(String sessionId, ElementKind elementType, Long element) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		// Only computes counts and returns an int array, not a SaveContext.
		return rme.calculateConvertClassImpact(elementType, element);
	}

	/**
	 * Converts a domain into a library or a library into a domain.
	 */
	@Override
	public SaveContext convertDomain(String sessionId, ElementKind elementType, Long id) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		return rme.convertDomain(elementType, id);
	}

	@Override
	public SaveContext convertParameterContainer(String sessionId, ElementKind elementType, List<Long> ids,
			boolean forced) {
		RefactorModelElement rme = new RefactorModelElement(sessionId, getVersionConfigAPI(), getModelAPI());
		// The forced flag is passed through unchanged; this bean adds no checks of its own before
		// delegating.
		return rme.convertParameterContainer(elementType, ids, forced);
	}

}
