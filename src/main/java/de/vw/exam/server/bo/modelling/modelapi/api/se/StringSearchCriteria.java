/*
 * Serializable holder of the text search's pattern, case flag and operation implementation forms,
 * on top of the inherited kinds and start packages; setters store values unchecked.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.se;

import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Criteria of the search for a text inside implementations: Python bodies and sequence diagrams
 * of operation implementations, and the diagrams of test flows. The pattern uses the SQL
 * wildcards % and _; an empty pattern finds nothing. For operation implementations, the
 * implementation forms say which are searched; both are searched unless set otherwise.
 */
public class StringSearchCriteria extends AbstractSearchCriteria {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as given, so % and _ keep their wildcard meaning; null is not turned into an empty
     * pattern.
     */
    private String searchPattern;
    /**
     * Defaults to false until set.
     */
    private boolean caseSensitive;
    /**
     * Starts with both forms; being final, the set is changed in place by setImplementedAs and
     * handed out live by getImplementedAs, and null leaves it empty.
     */
    private final Set<XmImplementedAsKind> implementedAs =
            EnumSet.of(XmImplementedAsKind.PYTHON_BODY, XmImplementedAsKind.SEQUENCE_DIAGRAM);

    public String getSearchPattern() {
        return searchPattern;
    }

    public void setSearchPattern(String searchPattern) {
        this.searchPattern = searchPattern;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /** @return the implementation forms of operations that are searched */
    public Set<XmImplementedAsKind> getImplementedAs() {
        return implementedAs;
    }

    /** Replaces the implementation forms of operations that are searched; null clears them. */
    public void setImplementedAs(Collection<XmImplementedAsKind> implementedAs) {
        this.implementedAs.clear();
        if (implementedAs != null) {
            this.implementedAs.addAll(implementedAs);
        }
    }
}
