/*
 * Declares refactoring operations on model elements: rename, copy, move, delete and kind
 * conversions, each taking the caller's session id first. Every operation except
 * calculateConvertClassImpact returns a SaveContext. One rename overload also receives an existing
 * SaveContext from the caller.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.local;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

import java.util.List;
import java.util.Map;

/**
 * Local interface of the refactoring API (java:global/exam/RefactorModelAPILocal): renames, moves,
 * copies, deletes and converts elements. Each call returns the changes as a SaveContext, which
 * the caller saves through the change API.
 */
public interface RefactorModelAPILocal {

    /**
     * Both keys and values are Strings; element ids are passed as Strings here, as in the copy,
     * move and delete calls, while the test-case and conversion calls take Long ids.
     */
    SaveContext rename(String sessionId, Map<String, String> idsToName);

    SaveContext rename(String sessionId, SaveContext ctx, Map<String, String> idsToName);

    SaveContext copyElementsTo(String sessionId, String newParent, List<String> toCopy, IJobProgressMonitor monitor);

    SaveContext moveElementsTo(String sessionId, String newParent, List<String> toMove, boolean tssMove,
            IJobProgressMonitor monitor);

    /**
     * Adds refactorOthers over the overload above; both take tssMove and a progress monitor.
     */
    SaveContext moveElementsTo(String sessionId, String newParent, List<String> toMove, boolean tssMove,
            boolean refactorOthers, IJobProgressMonitor monitor);

    SaveContext moveElementsWithUuidsTo(String sessionId, String newParent, List<String> toMove,
            IJobProgressMonitor monitor);

    SaveContext copyTestCaseTo(String sessionId, Long parentId, Long testCaseId);

    SaveContext deleteElements(String sessionId, List<String> toDelete, IJobProgressMonitor monitor);

    SaveContext convertTestFlows(String sessionId, ElementKind elementType, ImplementationDiagramType diagramType,
            List<Long> flowIds);

    SaveContext convertOperationImplType(String sessionId, List<Long> operationIds, ImplementationType implType);

    SaveContext convertClass(String sessionId, ElementKind elementType, Long id);

    /**
     * Returns an int[] instead of a SaveContext, so there is nothing for the caller to save; it
     * takes the same kind and id arguments as convertClass.
     */
    int[] calculateConvertClassImpact(String sessionId, ElementKind elementType, Long element);

    SaveContext convertDomain(String sessionId, ElementKind elementType, Long id);

    SaveContext convertParameterContainer(String sessionId, ElementKind elementType, List<Long> ids, boolean forced);
}
