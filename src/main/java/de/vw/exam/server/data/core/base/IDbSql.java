package de.vw.exam.server.data.core.base;

/**
 * Native SQL that has a text per database kind.
 */
public interface IDbSql {
    /** @return the SQL text for the database kind */
    String get(DatabaseKind dbKind);
}
