/*
 * Plain serializable holder of the general search's restrictions. Every field starts as null or
 * false, so new criteria restrict only by what AbstractSearchCriteria holds. The setters store
 * values as given, without checking the patterns or that the start date lies before the end date.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.se;

/**
 * Criteria of the general search: patterns on the name, the last writer and the parts of the
 * documentation (description, Beschreibung, history), and a range of the last write date. The
 * patterns use the SQL wildcards % and _; a null or empty pattern does not restrict. Only the
 * name pattern can be case sensitive.
 */
public class ExamSearchCriteria extends AbstractSearchCriteria {

    private static final long serialVersionUID = 1L;

    /**
     * Stored unchanged, so % and _ keep their wildcard meaning and are not escaped.
     */
    private String namePattern;
    private String userPattern;
    private String descriptionPattern;
    private String beschreibungPattern;
    private String historyPattern;
    /**
     * Boxed, so that null can stand for a missing bound on either side.
     */
    private Long startDate;
    private Long endDate;
    /**
     * Defaults to false, so the name pattern ignores case until it is set.
     */
    private boolean caseSensitive;

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String namePattern) {
        this.namePattern = namePattern;
    }

    /** @return the pattern on the user who wrote the element last */
    public String getUserPattern() {
        return userPattern;
    }

    public void setUserPattern(String userPattern) {
        this.userPattern = userPattern;
    }

    /** @return the pattern on the English description */
    public String getDescriptionPattern() {
        return descriptionPattern;
    }

    public void setDescriptionPattern(String descriptionPattern) {
        this.descriptionPattern = descriptionPattern;
    }

    /** @return the pattern on the German description (Beschreibung) */
    public String getBeschreibungPattern() {
        return beschreibungPattern;
    }

    public void setBeschreibungPattern(String beschreibungPattern) {
        this.beschreibungPattern = beschreibungPattern;
    }

    public String getHistoryPattern() {
        return historyPattern;
    }

    public void setHistoryPattern(String historyPattern) {
        this.historyPattern = historyPattern;
    }

    /** @return the earliest last write date in milliseconds, or null for no lower bound */
    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    /** @return the latest last write date in milliseconds, or null for no upper bound */
    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    /** @return whether the name pattern is matched case sensitively */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
