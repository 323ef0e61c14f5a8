/*
 * Holds the PostgreSQL text of native statements for versioning: finding old element versions,
 * copying and deleting a picker's picked versions, walking configuration bases in both directions,
 * and finding released test suites. Each constant pairs a log label with its SQL, and get returns
 * that SQL for PostgreSQL alone. Several statements bind by position with ? and others by name, so
 * values must be given in the order each constant's comment states.
 */
package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.IDbSql;
import de.vw.exam.server.data.core.base.QueryUtil;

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
                    + " AND ((V.newerCount > ? AND V.lastWriteDate < ?) OR V.lastWriteDate < ?)"),
    /**
     * Copies the picked versions of the elements (IN list) from one picker to another. Parameters:
     * the picker to copy to, the picker to copy from, then the element ids.
     */
    SQL_COPY_PICKER_RELATION_ELEMS("Copying picked versions of elements",
            "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId, isDeleted)"
                    + " SELECT ?, P.elementId, P.branchId, P.versionId, P.isDeleted FROM XmVersionRelPicker2Element P"
                    + " WHERE P.pickerId=? AND P.elementId IN (" + QueryUtil.IN_CLAUSE + ")"),
    /** Copies all picked versions from one picker to another. Parameters: the picker to copy to, the picker to copy from. */
    SQL_COPY_PICKER_RELATIONS("Copying picked versions",
            "INSERT INTO XmVersionRelPicker2Element (pickerId, elementId, branchId, versionId, isDeleted)"
                    + " SELECT ?, P.elementId, P.branchId, P.versionId, P.isDeleted FROM XmVersionRelPicker2Element P"
                    + " WHERE P.pickerId=?"),
    /** Deletes the picked versions of a picker. Parameter: the picker. */
    SQL_DEL_PICKED_ELEM_VERSIONS("Deleting picked versions",
            "DELETE FROM XmVersionRelPicker2Element WHERE pickerId=?"),
    /** The base configurations of the configurations (:configId), and on to their bases: configuration id. */
    FIND_ANCESTOR_CONFIGS("Selecting base configurations",
            "WITH RECURSIVE A(id) AS (SELECT R.baseConfigId FROM XmVersionConfigRel R WHERE R.configId IN (:configId)"
                    + " UNION SELECT R.baseConfigId FROM XmVersionConfigRel R JOIN A ON R.configId=A.id) SELECT id FROM A"),
    /** The configurations built on the configurations (:configId), and on to theirs: configuration id. */
    FIND_DESCENDANT_CONFIGS("Selecting derived configurations",
            "WITH RECURSIVE D(id) AS (SELECT R.configId FROM XmVersionConfigRel R WHERE R.baseConfigId IN (:configId)"
                    + " UNION SELECT R.configId FROM XmVersionConfigRel R JOIN D ON R.baseConfigId=D.id) SELECT id FROM D"),
    /** The highest line number of the configuration (:configId), or null when it has no lines. */
    SQL_SEL_MAX_LOCALID("Selecting the last configuration line",
            "SELECT MAX(L.id) FROM XmVersionConfigLine L WHERE L.configId=:configId"),
    /**
     * Deletes the domain relations that start at the domain versions (IN list of element, branch
     * and version).
     */
    SQL_DEL_DOM2DOM_RELATIONS("Deleting domain relations",
            "DELETE FROM XmModelRelDomain2Domain WHERE (fromElementId, fromBranchId, fromVersionId) IN ("
                    + QueryUtil.IN_CLAUSE + ")"),
    /**
     * The versions of the test suites of the domain (:domainId) that a release configuration of
     * the suite picks: element, branch, version, newest first.
     */
    XMTESTSUITEPO_HAVING_RELEASECONFIGS("Selecting released test suites of a domain",
            "SELECT DISTINCT V.elementId, V.branchId, V.versionId FROM XmVersionConfig C JOIN XmVersionConfigLine L"
                    + " ON L.configId=C.id JOIN XmVersionRelPicker2Element P ON P.pickerId=L.pickerId AND"
                    + " P.elementId=C.elementId JOIN XmElmtVersion V ON V.elementId=P.elementId AND"
                    + " V.branchId=P.branchId AND V.versionId=P.versionId JOIN XmElmt E ON E.id=V.elementId WHERE"
                    + " E.domainId=:domainId ORDER BY V.elementId, V.branchId DESC, V.versionId DESC"),
    /**
     * The versions of the test suites without domain that a release configuration of the suite
     * picks: element, branch, version, newest first.
     */
    XMTESTSUITEPO_DOMAINLESS_HAVING_RELEASECONFIGS("Selecting released test suites without domain",
            "SELECT DISTINCT V.elementId, V.branchId, V.versionId FROM XmVersionConfig C JOIN XmVersionConfigLine L"
                    + " ON L.configId=C.id JOIN XmVersionRelPicker2Element P ON P.pickerId=L.pickerId AND"
                    + " P.elementId=C.elementId JOIN XmElmtVersion V ON V.elementId=P.elementId AND"
                    + " V.branchId=P.branchId AND V.versionId=P.versionId JOIN XmElmt E ON E.id=V.elementId WHERE"
                    + " E.domainId IS NULL ORDER BY V.elementId, V.branchId DESC, V.versionId DESC");

    private final String logText;
    /**
     * In XMELMTVERSIONPO_GET_OLD, ROW_NUMBER numbers the newest version of each element and branch
     * 1. With keep count 3 and versions 1 to 5, version 5 is never old. Versions 2 and 1, numbered
     * 4 and 5, are old when written before either date. Versions 4 and 3 are old only when written
     * before the second date.
     */
    private final String postgreSql;

    /**
     * The copy statements carry isDeleted over from the source rows, so a version the source
     * picker marks deleted stays marked under the target picker.
     */
    ENativeVersioningQueries(String logText, String postgreSql) {
        this.logText = logText;
        // FIND_ANCESTOR_CONFIGS and FIND_DESCENDANT_CONFIGS use UNION, so each id appears once and
        // a cycle of configuration relations still ends the walk. The given configurations are
        // left out of the result unless a cycle leads back to them.
        this.postgreSql = postgreSql;
    }

    /**
     * Works for any constant without checking a database kind.
     */
    public String logText() {
        return logText;
    }

    /**
     * The released-suite queries match a configuration's lines to picks of the configuration's own
     * element and apply no isDeleted filter. They sort by element ascending and by branch and
     * version descending, so each suite's newest picked version comes first.
     */
    @Override
    public String get(DatabaseKind dbKind) {
        // Null is refused too, since null != POSTGRESQL, and the message names the constant and
        // the kind.
        if (dbKind != DatabaseKind.POSTGRESQL) {
            throw new IllegalArgumentException(name() + " has no SQL for " + dbKind);
        }
        // Statements built with QueryUtil.IN_CLAUSE carry that text where the IN list goes.
        // SQL_DEL_DOM2DOM_RELATIONS compares (element, branch, version) as one row value, so each
        // entry in its list must supply all three.
        return postgreSql;
    }
}
