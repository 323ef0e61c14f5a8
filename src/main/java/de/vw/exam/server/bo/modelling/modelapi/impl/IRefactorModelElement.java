package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.shared.common.IJobProgressMonitor;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;

import java.util.List;
import java.util.Map;

/* _@codequality_exception_@_start_ begin */
/**
 * Low-level API for refactoring model elements (rename, copy, move, delete, convert).
 */
public interface IRefactorModelElement {
    /**
     * @return The saveContext including problems
     */
    SaveContext rename(SaveContext context, Map<String, String> oldnameByNewName);
    
    /**
     * Addresses elements by path strings, as moveElementsTo and deleteElements do, and reports
     * progress through the given monitor. copyTestCaseTo instead works on one ID with an optional
     * scope. Like the other refactorings, this returns the SaveContext carrying the problems
     * found. Callers should inspect it rather than assume the copy succeeded.
     */
    SaveContext copyElementsTo(String argTargetPath, List<String> argSrcPaths, IJobProgressMonitor progressMonitor);
    
    /**
     * Copies a test case.
     * @param testCaseId
     * @param newScopeId (optional)
     * @return The saveContext including problems
     */
    SaveContext copyTestCaseTo (Long testCaseId, Long newScopeId);
    
    /**
     * @return The saveContext including problems incl. hints
     */
    SaveContext moveElementsTo(String argTargetPath, List<String> argSrcPaths, boolean keep, boolean move, boolean useShortnames, IJobProgressMonitor progressMonitor);

    /** Calculates the delete impact of the given elements. */
    int calculateDeleteImpact(List<String> elementsToDeletePaths);
    /**
     * @return The saveContext including problems incl. hints
     */
    SaveContext deleteElements(List<String> argSrcPaths, IJobProgressMonitor progressMonitor);
    
    /**
     * @return The saveContext including problems incl. hints
     */
    SaveContext convertTestFlows(ElementKind fromType, ImplementationDiagramType toType, List<Long> elementsToConvert);

    /**
     * @return The saveContext including problems incl. hints
     */    
    SaveContext convertOperationImplType(List<Long> elementsToConvert, ImplementationType toType);

    /** 
     * Calculates the impact of converting the given class from the given fromType.
     */
    int[] calculateConvertClassImpact(ElementKind fromType, Long opId);

    /**
     * Converts the given class.
     */
    SaveContext convertClass(final ElementKind fromAndToType, Long toId);

    /**
     * Converts the domains of the given element.
     */
    SaveContext convertDomain(final ElementKind fromAndToType, Long toId);
    
    /** 
     * Converts the given parameter containers.
     */
    SaveContext convertParameterContainer(final ElementKind fromAndToType, List<Long> foundElementIds, boolean isIgnore);

}
/* _@codequality_exception_@_end_ end */
