/*
 * Base of the search criteria, holding the element kinds and start package ids that all searches
 * share and that subclasses extend with their own fields; neither collection is ever null.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.se;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * What every search over model elements is restricted by: the element kinds searched for and the
 * start packages. An empty list of start packages searches the whole model.
 */
public abstract class AbstractSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A final EnumSet, so setTypes copies into it and getTypes hands out the same live set; it
     * starts empty.
     */
    private final Set<ElementKind> types = EnumSet.noneOf(ElementKind.class);
    private List<String> startPackages = new ArrayList<>();

    /** @return the kinds searched for, a modifiable set that the search may fill up */
    public Set<ElementKind> getTypes() {
        return types;
    }

    /** Replaces the kinds searched for by a copy of the given ones; null clears them. */
    public void setTypes(Collection<ElementKind> types) {
        this.types.clear();
        if (types != null) {
            this.types.addAll(types);
        }
    }

    /** @return the XML ids of the packages whose content alone is searched */
    public List<String> getStartPackages() {
        // Returns the live list, so changes made by the caller change the criteria.
        return startPackages;
    }

    /** Sets the XML ids of the packages whose content alone is searched; null or empty for all. */
    public void setStartPackages(List<String> startPackages) {
        // Copied, so later changes to the caller's list don't reach the criteria; null becomes an
        // empty list, so the getter never returns null.
        this.startPackages = startPackages == null ? new ArrayList<>() : new ArrayList<>(startPackages);
    }
}
