/*
 * Lists the two database products the code tells apart, e.g. to pick an IDbSql text.
 */
package de.vw.exam.server.data.core.base;

/**
 * The database products a model can be kept in.
 */
public enum DatabaseKind {
    POSTGRESQL, ORACLE
}
