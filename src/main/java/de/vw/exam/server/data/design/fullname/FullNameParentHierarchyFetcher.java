/*
 * Builds an element version's full name. It puts the version's own name into a string builder
 * first, then walks up from its parent id, with the parent hierarchy serving as the name fetcher.
 * The super constructor gets null and buildFullName fills the name in through setFullName.
 */
package de.vw.exam.server.data.design.fullname;

import de.vw.exam.server.data.design.po.ParentHierarchy;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.FullNameStringFetcher;

/**
 * Gives the full name of an element version: its own name, under the names of its ancestors as
 * the parent hierarchy knows them. An ancestor that the hierarchy does not map ends the walk up
 * with an unknown name part.
 */
public class FullNameParentHierarchyFetcher extends FullNameStringFetcher {
    private final ParentHierarchy parentHierarchy;
    private final IElementVersionPO element;

    /**
     * @param parentHierarchy the hierarchy that maps the ancestors of the element
     * @param element the element version, as a new parent for example; its own name and parent
     *            are taken from it, not from the hierarchy
     */
    public FullNameParentHierarchyFetcher(ParentHierarchy parentHierarchy, IElementVersionPO element) {
        // built on the first call of fullName()
        super(null);
        this.parentHierarchy = parentHierarchy;
        this.element = element;
    }

    @Override
    public void buildFullName() {
        FullnameStringBuilder builder = new FullnameStringBuilder();
        builder.addNamePart(element.getName());
        // false because the id passed is already the parent's, so the walk starts at that parent;
        // true would skip one ancestor, since the element's own name was added just above.
        FullnameUtil.buildFullName(element.getParentId(), false, builder, parentHierarchy);
        setFullName(builder.getObject(), null);
    }
}
