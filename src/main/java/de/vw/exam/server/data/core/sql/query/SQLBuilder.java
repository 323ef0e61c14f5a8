/*
 * Collects the pieces of a SELECT in fields and writes the text only in toString, so the calls may
 * come in any order as long as each condition follows the join or where call it belongs to.
 * Conditions go through the current pointer into Conditions objects, one per join and one for
 * where. toString checks the select list, the from table and each join's conditions before
 * rendering. The builder is mutable; toString gives the same text each time as long as nothing is
 * added.
 */
package de.vw.exam.server.data.core.sql.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a native SELECT statement from table and column descriptions: select, from, inner
 * joins with their ON conditions, where and order by. Conditions are added with the expr, like
 * and likeIgnoreCase methods to the clause opened last (the latest join or the where clause) and
 * are joined with AND; after {@link #useOr()} further conditions of that clause form one OR group,
 * which is joined with AND to the conditions before it. Pattern values are never put into the
 * text but into the caller's parameter map under generated names.
 */
public class SQLBuilder {

    /** A table as it appears in a FROM or JOIN clause. */
    public interface Table {
        /** The table name. */
        String tableName();

        /** The alias the table's columns are qualified with. */
        String alias();
    }

    /**
     * Prefix of the generated parameter names, which are numbered as putParameter shows.
     */
    private static final String PATTERN_PARAMETER_PREFIX = "sqlPattern";

    private final List<MetaColumn> selectColumns = new ArrayList<>();
    /**
     * Set by from; a second call replaces it.
     */
    private Table fromTable;
    private final List<Join> joins = new ArrayList<>();
    /**
     * Created on the first where call only, so calling where again continues the same clause.
     */
    private Conditions where;
    /**
     * The clause that new conditions go to; it is null until join or where is called, so adding a
     * condition before either is an error.
     */
    private Conditions current;
    private final List<MetaColumn> orderColumns = new ArrayList<>();

    /** Adds columns to the select list. */
    public SQLBuilder select(MetaColumn... columns) {
        for (MetaColumn column : columns) {
            selectColumns.add(column);
        }
        return this;
    }

    /** Sets the table the statement selects from. */
    public SQLBuilder from(Table table) {
        fromTable = table;
        return this;
    }

    /** Adds an inner join; the conditions added next form its ON clause. */
    public SQLBuilder join(Table table) {
        Join join = new Join(table);
        joins.add(join);
        // Conditions go to this join until another join or where moves the pointer; an earlier
        // join cannot be reopened.
        current = join.on;
        return this;
    }

    /** Opens the where clause; the conditions added next belong to it. */
    public SQLBuilder where() {
        if (where == null) {
            where = new Conditions();
        }
        current = where;
        return this;
    }

    /** From now on, conditions of the current clause are alternatives of one OR group. */
    public SQLBuilder useOr() {
        // Each call opens a new OR group in the current clause; e.g. expr a, useOr, expr b, expr
        // c, useOr, expr d, expr e renders "a AND (b OR c) AND (d OR e)".
        currentConditions().startOrGroup();
        return this;
    }

    /**
     * Adds the condition "column condition", for example expr(c, "IS NULL") or
     * expr(c, "IN (:ids)"). A column group is written as a row value.
     */
    public SQLBuilder expr(MetaColumn column, String condition) {
        // The trimmed condition text is put verbatim after the column; a group is wrapped as a row
        // value, e.g. "(t.a, t.b) IN (:ids)".
        currentConditions().add(asValue(column) + " " + condition.trim());
        return this;
    }

    /**
     * Compares two columns, or two column groups of equal size pairwise; the comparisons of a
     * group are joined with AND.
     */
    public SQLBuilder expr(MetaColumn left, String operator, MetaColumn right) {
        List<String> leftParts = left.parts();
        List<String> rightParts = right.parts();
        // Groups must pair up one to one, so a single column against a group is rejected as well.
        if (leftParts.size() != rightParts.size()) {
            throw new IllegalArgumentException("Cannot compare " + left + " with " + right);
        }
        String op = operator.trim();
        List<String> comparisons = new ArrayList<>(leftParts.size());
        for (int i = 0; i < leftParts.size(); i++) {
            comparisons.add(leftParts.get(i) + " " + op + " " + rightParts.get(i));
        }
        String text = String.join(" AND ", comparisons);
        // A pairwise group is put in parentheses so that it stays one term inside an OR group,
        // e.g. "(a.x = b.x AND a.y = b.y)".
        currentConditions().add(comparisons.size() > 1 ? "(" + text + ")" : text);
        return this;
    }

    /** Compares a column, or a column group as a row value, with a subquery, for example with IN. */
    public SQLBuilder expr(MetaColumn column, String operator, SQLBuilder subQuery) {
        // The subquery's toString renders it at this moment, so it must be complete, and later
        // changes to it do not show here.
        currentConditions().add(asValue(column) + " " + operator.trim() + " (" + subQuery + ")");
        return this;
    }

    /** Adds "column LIKE :p", case-sensitive, and puts the pattern into parameters as p. */
    public SQLBuilder like(MetaColumn column, String pattern, Map<String, Object> parameters) {
        // The pattern is bound by name and never put into the text, so the caller must set the
        // map's entries as parameters of the query.
        String name = putParameter(pattern, parameters);
        currentConditions().add(singlePart(column) + " LIKE :" + name);
        return this;
    }

    /** Adds a LIKE condition that ignores case on both sides and puts the pattern into parameters. */
    public SQLBuilder likeIgnoreCase(MetaColumn column, String pattern, Map<String, Object> parameters) {
        String name = putParameter(pattern, parameters);
        // LOWER on both sides compares without case as the database lowers text; only single
        // columns are accepted.
        currentConditions().add("LOWER(" + singlePart(column) + ") LIKE LOWER(:" + name + ")");
        return this;
    }

    /** Adds columns to the order by list, ascending. */
    public SQLBuilder orderBy(MetaColumn... columns) {
        for (MetaColumn column : columns) {
            orderColumns.add(column);
        }
        return this;
    }

    /** The statement as SQL text. */
    @Override
    public String toString() {
        // Both checks run here rather than when pieces are added, so a half-built statement is
        // reported only on rendering.
        if (selectColumns.isEmpty() || fromTable == null) {
            throw new IllegalStateException("A statement needs a select list and a from table");
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columnList(selectColumns));
        sql.append(" FROM ").append(tableText(fromTable));
        for (Join join : joins) {
            sql.append(" JOIN ").append(tableText(join.table));
            // An inner join without ON conditions is rejected rather than rendered with an empty
            // ON.
            if (join.on.isEmpty()) {
                throw new IllegalStateException("Join of " + join.table.tableName() + " has no condition");
            }
            sql.append(" ON ").append(join.on.render());
        }
        // A where clause with no conditions, or with only empty OR groups, is left out.
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where.render());
        }
        if (!orderColumns.isEmpty()) {
            sql.append(" ORDER BY ").append(columnList(orderColumns));
        }
        return sql.toString();
    }

    private Conditions currentConditions() {
        if (current == null) {
            throw new IllegalStateException("Call join or where before adding conditions");
        }
        return current;
    }

    private static String putParameter(String value, Map<String, Object> parameters) {
        // Numbering starts at the map's current size and moves up past taken names; e.g. a map
        // holding only "sqlPattern1" gives "sqlPattern2", and an empty map gives "sqlPattern0".
        int index = parameters.size();
        String name = PATTERN_PARAMETER_PREFIX + index;
        while (parameters.containsKey(name)) {
            index++;
            name = PATTERN_PARAMETER_PREFIX + index;
        }
        parameters.put(name, value);
        return name;
    }

    private static String singlePart(MetaColumn column) {
        // LIKE works on one column only, so a group is rejected.
        if (column.parts().size() != 1) {
            throw new IllegalArgumentException("Expected a single column, got " + column);
        }
        return column.parts().get(0);
    }

    private static String asValue(MetaColumn column) {
        // A single column is used bare, a group in parentheses as a row value.
        return column.parts().size() == 1 ? column.parts().get(0) : "(" + column + ")";
    }

    private static String columnList(List<MetaColumn> columns) {
        List<String> texts = new ArrayList<>(columns.size());
        for (MetaColumn column : columns) {
            texts.add(column.toString());
        }
        return String.join(", ", texts);
    }

    private static String tableText(Table table) {
        // Table and alias are separated by one space, without AS.
        return table.tableName() + " " + table.alias();
    }

    /** One inner join and its ON conditions. */
    private static final class Join {
        private final Table table;
        private final Conditions on = new Conditions();

        private Join(Table table) {
            this.table = table;
        }
    }

    /** The conditions of one clause: AND terms, then OR groups each joined with AND. */
    private static final class Conditions {
        private final List<String> andTerms = new ArrayList<>();
        private final List<List<String>> orGroups = new ArrayList<>();

        /**
         * An empty group is kept but renders nothing until a term is added.
         */
        private void startOrGroup() {
            orGroups.add(new ArrayList<>());
        }

        /**
         * Terms go to the AND list until the first OR group exists, and after that always to the
         * newest group.
         */
        private void add(String term) {
            if (orGroups.isEmpty()) {
                andTerms.add(term);
            } else {
                orGroups.get(orGroups.size() - 1).add(term);
            }
        }

        private boolean isEmpty() {
            if (!andTerms.isEmpty()) {
                return false;
            }
            for (List<String> group : orGroups) {
                if (!group.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        private String render() {
            // AND terms come first, in the order added, then each OR group; a group of one term
            // needs no parentheses.
            List<String> terms = new ArrayList<>(andTerms);
            for (List<String> group : orGroups) {
                if (group.size() == 1) {
                    terms.add(group.get(0));
                } else if (group.size() > 1) {
                    terms.add("(" + String.join(" OR ", group) + ")");
                }
            }
            return String.join(" AND ", terms);
        }
    }
}
