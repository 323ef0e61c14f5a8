/*
 * Search hit that adds the found name. Both its ordering and its equality use name and id, so hits
 * that compare as zero are also equal.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.se;

import java.util.Comparator;
import java.util.Objects;

/**
 * A hit of the general search with the name of what was found. Hits sort by name, ignoring case
 * first, then by id.
 */
public class SearchResultDetail extends SearchResult implements Comparable<SearchResultDetail> {

    private static final long serialVersionUID = 1L;

    /**
     * Names equal when case is ignored are then ordered by their exact characters, so ABC sorts
     * before abc because upper-case letters have lower code points; null names sort first.
     */
    private static final Comparator<String> NAME_ORDER = Comparator.nullsFirst(
            String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
    private static final Comparator<SearchResultDetail> ORDER = Comparator
            .comparing(SearchResultDetail::getName, NAME_ORDER)
            .thenComparing(SearchResult::getId, Comparator.nullsFirst(Comparator.naturalOrder()));

    private final String name;

    public SearchResultDetail(String id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(SearchResultDetail other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        // The cast holds because super.equals has already required the same class.
        return super.equals(obj) && Objects.equals(name, ((SearchResultDetail) obj).name);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return getId() + " " + name;
    }
}
