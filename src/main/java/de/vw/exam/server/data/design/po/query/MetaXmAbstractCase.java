/*
 * Same columns as MetaImplementation; the case tables differ only by name and alias.
 */
package de.vw.exam.server.data.design.po.query;

/**
 * A detail table of test or admin cases, legacy or not.
 */
public class MetaXmAbstractCase extends MetaImplementation {

    public MetaXmAbstractCase(String tableName, String alias) {
        super(tableName, alias);
    }
}
