package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Set;

/**
 * Name lookups used for consistency checks, for example while renaming. Results are Sets, so a
 * name shared by several elements appears once. getNamesOfSiblings leaves out the element with the
 * passed elementId. Otherwise the element being renamed would collide with its own current name.
 */
public interface INamesFetcher {
    /**
     * Returns the names of all siblings of the potential element at the given parentId excluding the
     * element with the passed elementId. (This is used to provide consistency checks while renaming elements!)
     *
     * @param parentId
     *            The ID of the future parent (e.g. the parent package).
     * @param elementKind
     *            the kind of the element
     * @param nonProxyingName
     *            the name of the element
     * @param elementId
     *            The ID of the element which will be contained in parent
     * @return the names of other siblings
     */
    Set<String> getNamesOfSiblings(Long parentId, ElementKind elementKind, String nonProxyingName, Long elementId);

    /**
     * @param classificationDimensionId
     * @return the names of all values of the dimension
     */
    Set<String> getNamesOfValuesOfDimension(Long classificationDimensionId);

    /**
     * @param classificationValueId
     * @return the ID of the classification dimension of the value.
     */
    Long getClassificationDimensionOfValue(Long classificationValueId);

    /**
     * @param stereotypeId
     * @return the names of the tag definitions of the stereotype.
     */
    Set<String> getNamesOfTagDefinitionsOfStereotype(Long stereotypeId);

    /**
     * @param tagDefinitionId
     * @return the ID of the stereotype of the tag definition
     */
    Long getStereotypeOfTagDefinition(Long tagDefinitionId);

    /**
     * @return the names of all shortnames.
     */
    Set<String> getNamesOfShortnames();
}
