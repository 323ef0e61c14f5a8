package de.vw.exam.server.data.design.po;

/**
 * Gives the name and the parent of an element, so that full names can be built by walking up the
 * parents.
 */
public interface IElementNameFetcher {
    /** @return the name of the element */
    String getName(Long elementId);

    /** @return the id of the parent of the element, or null when it has none */
    Long getParentId(Long elementId);
}
