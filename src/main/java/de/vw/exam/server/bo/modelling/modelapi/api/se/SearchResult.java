/*
 * Value object for one search hit; two hits are equal exactly when they are of the same class and
 * hold the same XML id, and it is the base of the hits that also carry a name.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.se;

import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.io.Serializable;
import java.util.Objects;

/**
 * One hit of a search: the XML id of the element or element part found.
 */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public SearchResult(String id) {
        this.id = id;
    }

    /** @param id the PO id of the element found */
    public SearchResult(long id) {
        // A numeric id is turned into its XML form at once, so only the XML id is kept.
        this(IdUtil.asXML(id));
    }

    /** @return the XML id of what was found */
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes instead of using instanceof keeps equality symmetric with
        // SearchResultDetail: a plain hit never equals a detailed one with the same id.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(id, ((SearchResult) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
