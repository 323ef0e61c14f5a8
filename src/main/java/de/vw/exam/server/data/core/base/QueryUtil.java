/*
 * Supports queries with IN lists. partition cuts a value list into chunks of limited size, enlarge
 * pads a list to one of a few fixed sizes, and addInClauseParameter writes that many parameter
 * markers into a template at IN_CLAUSE. The count passed to addInClauseParameter must equal the
 * size of the padded list that is bound. asLong normalises numbers from native results; no method
 * keeps state.
 */
package de.vw.exam.server.data.core.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for queries with IN lists: splitting long lists into chunks, padding lists to a few fixed
 * sizes (so that the database sees few different statements), and writing the parameter markers
 * of a native IN list.
 */
public final class QueryUtil {
    /**
     * Marker in a native SQL template where {@link #addInClauseParameter(String, int)} puts the
     * parameter markers of an IN list, e.g. {@code "... WHERE id IN (" + IN_CLAUSE + ")"}.
     */
    public static final String IN_CLAUSE = "#IN_CLAUSE#";

    private QueryUtil() {
    }

    /**
     * @return the values split into consecutive chunks of at most maxSize values, in their order;
     *         no chunk for null or no values
     */
    public static <T> List<List<T>> partition(Collection<T> values, int maxSize) {
        // A size of zero or less would never fill a chunk, so it is rejected up front.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be positive: " + maxSize);
        }
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        // Ceiling division is done in long so that size plus maxSize cannot overflow int; e.g. 5
        // values with maxSize 2 give capacity 3 and chunks of 2, 2 and 1.
        List<List<T>> result = new ArrayList<>((int) ((values.size() + (long) maxSize - 1) / maxSize));
        List<T> chunk = null;
        for (T value : values) {
            // A new chunk starts at the first value and whenever the previous one is full.
            if (chunk == null || chunk.size() == maxSize) {
                chunk = new ArrayList<>(Math.min(maxSize, values.size()));
                result.add(chunk);
            }
            chunk.add(value);
        }
        return result;
    }

    /**
     * Pads the values to the smallest of the given sizes that holds them all, by repeating the last
     * value. Values beyond the largest size, and no values, are returned as they are.
     *
     * @param sizes the sizes, ascending
     * @return a new list with the values, in their order, and the padding
     */
    public static <T> List<T> enlarge(Collection<T> values, int... sizes) {
        int size = values.size();
        int target = size;
        // No values keep target 0, so an empty list is never padded and last is never asked for a
        // value that does not exist.
        if (size > 0) {
            for (int candidate : sizes) {
                // The first size that fits wins, so the sizes must be ascending; e.g. 3 values
                // with sizes 1, 10, 100 give 10, and 150 values stay at 150.
                if (candidate >= size) {
                    target = candidate;
                    break;
                }
            }
        }
        List<T> result = new ArrayList<>(target);
        result.addAll(values);
        if (target > size) {
            // Repeating a value already in the list leaves an IN condition's result unchanged
            // while the statement text matches that of other calls with the same padded size.
            T last = last(values);
            while (result.size() < target) {
                result.add(last);
            }
        }
        return result;
    }

    /**
     * @return the template with {@link #IN_CLAUSE} replaced by count parameter markers, separated
     *         by commas
     */
    public static String addInClauseParameter(String sqlTemplate, int count) {
        return addInClauseParameter(sqlTemplate, count, 1);
    }

    /**
     * @return the template with {@link #IN_CLAUSE} replaced by count entries of parametersPerEntry
     *         parameter markers each, separated by commas; an entry of several markers is put in
     *         parentheses, e.g. {@code (?,?,?),(?,?,?)} for row values
     */
    public static String addInClauseParameter(String sqlTemplate, int count, int parametersPerEntry) {
        // Only the first marker is replaced; a template without one is an error.
        int index = sqlTemplate.indexOf(IN_CLAUSE);
        if (index < 0) {
            throw new IllegalArgumentException("SQL has no " + IN_CLAUSE + ": " + sqlTemplate);
        }
        // An empty IN list is not valid SQL, so at least one marker is required.
        if (count <= 0 || parametersPerEntry <= 0) {
            throw new IllegalArgumentException("IN list needs at least one parameter: " + count + " x "
                    + parametersPerEntry);
        }
        StringBuilder entry = new StringBuilder();
        // A single marker stays bare: count 3 with one parameter each gives "?,?,?".
        if (parametersPerEntry > 1) {
            entry.append('(');
        }
        for (int i = 0; i < parametersPerEntry; i++) {
            entry.append(i == 0 ? "?" : ",?");
        }
        if (parametersPerEntry > 1) {
            entry.append(')');
        }
        // The capacity is only an estimate: template length plus each entry and its comma.
        StringBuilder sql = new StringBuilder(sqlTemplate.length() + count * (entry.length() + 1));
        sql.append(sqlTemplate, 0, index);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append(entry);
        }
        sql.append(sqlTemplate, index + IN_CLAUSE.length(), sqlTemplate.length());
        return sql.toString();
    }

    /**
     * @return the number as Long, null for null (native queries return numbers of varying types)
     */
    public static Long asLong(Number number) {
        // Any Number subtype is accepted; longValue drops a fraction, e.g. a BigDecimal 2.7 gives
        // 2.
        return number == null ? null : Long.valueOf(number.longValue());
    }

    private static <T> T last(Collection<T> values) {
        // A list gives its last element directly, and other collections are walked to the end;
        // this is only called with at least one value.
        if (values instanceof List) {
            List<T> list = (List<T>) values;
            return list.get(list.size() - 1);
        }
        T last = null;
        for (Iterator<T> it = values.iterator(); it.hasNext();) {
            last = it.next();
        }
        return last;
    }
}
