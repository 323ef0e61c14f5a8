package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.IDbSql;

/**
 * Native SQL about element versions, per database kind.
 */
public enum ENativeVersioningQueries implements IDbSql {
    /**
     * The old element versions, with their kind. Parameters: the keep count, the date before which
     * a version beyond the keep count newest of its element and branch is old, and the date before
     * which any version is old. The newest version of an element and branch, and a version that a
     * picker picks, are never old.
     */
    XMELMTVERSIONPO_GET_OLD("Selecting old ElementVersions",
            "SELECT V.elementId, V.branchId, V.versionId, V.elementKind FROM"
                    + " (SELECT elementId, branchId, versionId, elementKind, lastWriteDate, ROW_NUMBER() OVER"
                    + " (PARTITION BY elementId, branchId ORDER BY versionId DESC) AS newerCount FROM XmElmtVersion) V"
                    + " WHERE V.newerCount > 1 AND NOT EXISTS (SELECT 1 FROM XmVersionRelPicker2Element P"
                    + " WHERE P.elementId=V.elementId AND P.branchId=V.branchId AND P.versionId=V.versionId)"
                    + " AND ((V.newerCount > ? AND V.lastWriteDate < ?) OR V.lastWriteDate < ?)");

    private final String logText;
    private final String postgreSql;

    ENativeVersioningQueries(String logText, String postgreSql) {
        this.logText = logText;
        this.postgreSql = postgreSql;
    }

    public String logText() {
        return logText;
    }

    @Override
    public String get(DatabaseKind dbKind) {
        if (dbKind != DatabaseKind.POSTGRESQL) {
            throw new IllegalArgumentException(name() + " has no SQL for " + dbKind);
        }
        return postgreSql;
    }
}
