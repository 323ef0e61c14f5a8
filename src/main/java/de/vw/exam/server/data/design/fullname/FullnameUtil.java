/*
 * Walks an element's parent chain through a name fetcher and feeds each name to a builder from the
 * element upward; the builder then puts the parts in root-first order.
 */
package de.vw.exam.server.data.design.fullname;

import de.vw.exam.server.data.design.po.IElementNameFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds full names by walking up the parents of an element.
 */
public final class FullnameUtil {
    private FullnameUtil() {
    }

    /**
     * Adds the names of the element and of all its ancestors to the builder, from the element up.
     * The walk ends at an element without parent, and stops before an element met a second time.
     *
     * @param id the element id in PO form
     * @param useParent whether to start at the parent of the element (its own name part was
     *            already added)
     */
    public static <T> void buildFullName(Long id, boolean useParent, IFullnameBuilder<T> builder,
            IElementNameFetcher fetcher) {
        // With useParent false the walk starts at the id itself, so that element's name is the
        // first part added.
        Long current = useParent ? fetcher.getParentId(id) : id;
        Set<Long> visited = new HashSet<>();
        // The walk stops at a null id, at an id that IdUtil deems null, or at an id seen before.
        // For A whose parent is B whose parent is A, the names of A and B are added, then A is
        // refused, so a cycle cannot loop forever.
        while (current != null && !IdUtil.isNull(current) && visited.add(current)) {
            addNamePart(fetcher.getName(current), builder, fetcher);
            current = fetcher.getParentId(current);
        }
    }

    /**
     * Adds one name part to the builder, the next one up from those added before.
     *
     * @param fetcher the fetcher the full name is built with
     */
    public static <T> void addNamePart(String namePart, IFullnameBuilder<T> builder, IElementNameFetcher fetcher) {
        builder.addNamePart(namePart);
    }
}
