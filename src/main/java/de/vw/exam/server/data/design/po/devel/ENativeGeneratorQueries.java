/*
 * Holds the generator's native SQL statements, each paired with a text for logging, and hands out
 * the statement only for PostgreSQL. The statements reserve and count change-log entries and
 * missions, mark entries obsolete for rebuild-all tasks, fill and lock the mission-hash table,
 * pick due sub-generator states, and remove orphaned code metas, inconsistencies and states. A
 * caller picks a constant, logs its logText, takes the SQL from get and binds parameters in the
 * style that statement uses. Some of the cleanup statements depend on the order in which they run.
 */
package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.IDbSql;
import de.vw.exam.server.data.core.base.QueryUtil;

/**
 * Native SQL about generator data, per database kind.
 */
public enum ENativeGeneratorQueries implements IDbSql {
    /** The next change-log entries of the user (parameter) to process, locked. */
    XMCHANGELOGENTRYPO_GET_OF_USER("Reserving ChangeLogEntries",
            "SELECT C.id FROM XmChangeLogEntry C WHERE C.causingUser=? AND C.status IN ('N','O') ORDER BY C.transactionTimestamp, C.id FOR UPDATE SKIP LOCKED"),
    /** The number of unprocessed change-log entries. */
    XMCHANGELOGENTRYPO_NUM_UNPROCESSED("Counting unprocessed ChangeLogEntries",
            "SELECT COUNT(*) FROM XmChangeLogEntry C WHERE C.status IN ('N','O')"),
    /** The number of unprocessed change-log entries of the user (parameter). */
    XMCHANGELOGENTRYPO_NUM_UNPROCESSED_FOR_USER("Counting unprocessed ChangeLogEntries of a user",
            "SELECT COUNT(*) FROM XmChangeLogEntry C WHERE C.causingUser=? AND C.status IN ('N','O')"),
    /** The number of unprocessed change-log entries of versions that the working (non-versioned) pickers of the configuration (parameter) pick. */
    XMCHANGELOGENTRYPO_NUM_UNPROCESSED_FOR_VERSION_CONFIG("Counting unprocessed ChangeLogEntries of a configuration",
            "SELECT COUNT(*) FROM XmChangeLogEntry C WHERE C.status IN ('N','O') AND EXISTS (SELECT 1 FROM XmVersionConfigLine L JOIN XmVersionPicker P ON P.id=L.pickerId JOIN XmVersionRelPicker2Element PE ON PE.pickerId=P.id WHERE L.configId=? AND P.pickerKind='N' AND PE.elementId=C.elementId AND PE.branchId=C.branchId AND PE.versionId=C.versionId)"),
    /** Deletes the processed change-log entries that no mission refers to. */
    XMCHANGELOGENTRYPO_DELETE_COMPLETED("Deleting completed ChangeLogEntries",
            "DELETE FROM XmChangeLogEntry C WHERE C.status='D' AND NOT EXISTS (SELECT 1 FROM XmRelChange2Mission R WHERE R.changeLogEntryId=C.id)"),
    /** Deletes the obsolete marks of the change-log entries that XMCHANGELOGENTRYPO_DELETE_COMPLETED deletes. */
    XMCLEOBSOLETE_DELETE_COMPLETED("Deleting obsolete marks of completed ChangeLogEntries",
            "DELETE FROM XmCLEObsolete O WHERE EXISTS (SELECT 1 FROM XmChangeLogEntry C WHERE C.id=O.changeLogEntryId AND C.status='D' AND NOT EXISTS (SELECT 1 FROM XmRelChange2Mission R WHERE R.changeLogEntryId=C.id))"),
    /** The rebuild-all tasks (configuration or picker, sub-generator, action scope) for which the change-log entry (parameter) is obsolete. */
    XMCLEOBSOLETE_GET_OBSOLETE("Selecting obsolete marks",
            "SELECT O.configOrPickerId, O.subGeneratorId, O.actionScope FROM XmCLEObsolete O WHERE O.changeLogEntryId=?"),
    /** Deletes the obsolete marks of the change-log entries in the IN list. */
    XMCLEOBSOLETE_RESET_BY_ID("Resetting obsolete marks",
            "DELETE FROM XmCLEObsolete WHERE changeLogEntryId IN (" + QueryUtil.IN_CLAUSE + ")"),
    /** Marks the unprocessed change-log entries obsolete for a rebuild-all task: parameters configuration or picker, sub-generator and action scope, twice. */
    XMCLEOBSOLETE_SET_OBSOLETE("Marking ChangeLogEntries obsolete",
            "INSERT INTO XmCLEObsolete (changeLogEntryId, configOrPickerId, subGeneratorId, actionScope) SELECT C.id, ?, ?, ? FROM XmChangeLogEntry C WHERE C.status IN ('N','O') AND NOT EXISTS (SELECT 1 FROM XmCLEObsolete O WHERE O.changeLogEntryId=C.id AND O.configOrPickerId=? AND O.subGeneratorId=? AND O.actionScope=?)"),
    /** Relates the change-log entry (first parameter) to the missions in the IN list. */
    XMRELCHANGE2MISSIONPO_INSERT("Relating a ChangeLogEntry to Missions",
            "INSERT INTO XmRelChange2Mission (changeLogEntryId, missionId) SELECT ?, M.id FROM XmGenMission M WHERE M.id IN (" + QueryUtil.IN_CLAUSE + ") ON CONFLICT DO NOTHING"),
    /** The next missions of the user (parameter) to process, locked. */
    XMMISSIONPO_GET_OF_USER("Reserving Missions",
            "SELECT M.id FROM XmGenMission M WHERE M.causingUser=? AND M.status IN ('N','O') ORDER BY M.transactionTimestamp, M.id FOR UPDATE SKIP LOCKED"),
    /** The new missions of the same action and owner whose cause is the given one or none: id and cause. */
    XMMISSIONPO_GET_EQUAL_OR_MORE_GENERAL("Selecting equal or more general Missions",
            "SELECT M.id, M.cause FROM XmGenMission M WHERE M.status=:processingStateLiteral"
                    + " AND M.subGeneratorId=:subGeneratorId AND M.actionId=:actionId AND M.configOrPickerId=:configOrPickerId"
                    + " AND M.elementId=:elementId AND M.branchId=:branchId AND M.versionId=:versionId"
                    + " AND (M.cause IS NULL OR M.cause=:cause)"),
    /** The number of missions per sub-generator and state of the configuration (:configId) and of its pickers. */
    XMMISSIONPO_NUM_MISSIONS_PER_STATE_FOR_VERSION_CONFIG("Counting Missions of a configuration",
            "SELECT M.subGeneratorId, M.status, COUNT(*) FROM XmGenMission M WHERE M.configOrPickerId=:configId OR M.configOrPickerId IN (SELECT L.pickerId FROM XmVersionConfigLine L WHERE L.configId=:configId) GROUP BY M.subGeneratorId, M.status"),
    /** Locks the mission hashes in the list (:hash). */
    XMMISSIONHASH_SELECT_HASH_FOR_UPDATE("Locking Mission hashes",
            "SELECT H.hash FROM XmGenMissionHash H WHERE H.hash IN (:hash) ORDER BY H.hash FOR UPDATE"),
    /** Deletes all mission hashes. */
    XMMISSONHASH_DELETE("Deleting Mission hashes",
            "DELETE FROM XmGenMissionHash"),
    /** Puts in the mission hashes 0 to the number (parameter) less one. */
    XMMISSONHASH_INIT("Initializing Mission hashes",
            "INSERT INTO XmGenMissionHash (hash) SELECT generate_series(0, ? - 1)"),
    /** For the sub-generator written in for each ?: the sub-generator, the scope and the number of configurations without its state. */
    XMGENSUBSTATE_MISSING_FOR_SUBGEN("Counting configurations without SubGeneratorState",
            "SELECT CAST(? AS SMALLINT), 'C', COUNT(*) FROM XmVersionConfig V WHERE NOT EXISTS (SELECT 1 FROM XmGenSubState S WHERE S.configOrPickerId=V.id AND S.subGeneratorId=?)"),
    /** The next sub-generator state due by the schedule (parameter) that requires a rebuild, locked: subGenId, cfgOrPickId, scope. */
    XMSUBGENERATORSTATEPO_SELECT_NEXT_FOR_UPDATE("Selecting the next SubGeneratorState",
            "SELECT S.subGeneratorId AS subGenId, S.configOrPickerId AS cfgOrPickId, S.actionScope AS scope FROM XmGenSubState S WHERE S.rebuildAll IN ('R','S') AND S.schedule<=? ORDER BY S.schedule FOR UPDATE SKIP LOCKED"),
    /** Deletes the code metas of element versions that no longer exist. */
    XMGENCODEMETA_DELETE_ORPHANS_ELMTVERSION("Cleaning Orphaned CodeMetas of ElementVersions",
            "DELETE FROM XmGenCodeMeta C WHERE COALESCE(C.configOrPickerId, 0)=0 AND NOT EXISTS (SELECT 1 FROM XmElmtVersion V"
                    + " WHERE V.elementId=C.elementId AND V.branchId=C.branchId AND V.versionId=C.versionId)"),
    /** Deletes the code metas of configurations and pickers that no longer exist. */
    XMGENCODEMETA_DELETE_ORPHANS_CONFIGORPICKER("Cleaning Orphaned CodeMetas of Configurations and Pickers",
            "DELETE FROM XmGenCodeMeta C WHERE COALESCE(C.configOrPickerId, 0)<>0 AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)"),
    /** Deletes the model inconsistencies of element versions that no longer exist. */
    XMGENMODELINCONSISTENCY_DELETE_ORPHANS_ELMTVERSION("Cleaning Orphaned ModelInconsistencies of ElementVersions",
            "DELETE FROM XmGenModelInconsistency C WHERE COALESCE(C.configOrPickerId, 0)=0 AND NOT EXISTS (SELECT 1 FROM XmElmtVersion V"
                    + " WHERE V.elementId=C.elementId AND V.branchId=C.branchId AND V.versionId=C.versionId)"),
    /** Deletes the model inconsistencies of configurations and pickers that no longer exist. */
    XMGENMODELINCONSISTENCY_DELETE_ORPHANS_CONFIGORPICKER(
            "Cleaning Orphaned ModelInconsistencies of Configurations and Pickers",
            "DELETE FROM XmGenModelInconsistency C WHERE COALESCE(C.configOrPickerId, 0)<>0 AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)"),
    /**
     * Deletes the sub-generator states of configurations and pickers that no longer exist, unless
     * they are processing ('P').
     */
    XMGENSUBSTATE_DELETE_UNREFERENCED("Cleaning Unreferenced SubGeneratorStates",
            "DELETE FROM XmGenSubState C WHERE C.rebuildAll<>'P' AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)"),
    /**
     * Stops the sub-generator states of configurations and pickers that no longer exist and that
     * have been processing ('P') since before the date formatted into %d: they are set to 'N'
     * (NOT_REQUIRED), so that a later run deletes them.
     */
    XMGENSUBSTATE_STOP_UNREFERENCED("Stopping Unreferenced SubGeneratorStates",
            "UPDATE XmGenSubState C SET rebuildAll='N' WHERE C.rebuildAll='P' AND C.schedule<%d AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)");

    /**
     * Describes the statement in words for logs; it holds no SQL and no parameter values.
     */
    private final String logText;
    /**
     * Always PostgreSQL dialect. FOR UPDATE SKIP LOCKED lets concurrent workers each reserve a
     * different set of rows rather than wait on rows that another transaction holds. ON CONFLICT
     * DO NOTHING makes relating an entry to a mission twice a no-op, and generate_series(0, ? - 1)
     * with 4 inserts hashes 0, 1, 2 and 3. The parameter styles are mixed: positional ?, named :x,
     * the text of QueryUtil.IN_CLAUSE inside an IN list, and a %d to be filled in before use.
     * XMCLEOBSOLETE_SET_OBSOLETE takes six positional values, the three key values twice: once to
     * insert them and once in NOT EXISTS, so an entry gets each task mark only once.
     * XMGENSUBSTATE_MISSING_FOR_SUBGEN takes the same sub-generator id twice.
     */
    private final String postgreSql;

    /**
     * Each constant passes its log text first and its SQL second. The reserving queries sort by
     * transactionTimestamp and then id, so entries with equal timestamps still come in a fixed
     * order. The mission-hash lock sorts by hash, so two transactions that lock overlapping lists
     * take their locks in the same sequence rather than crosswise. The next sub-generator state
     * comes earliest schedule first, with column aliases that a caller can read by label.
     */
    ENativeGeneratorQueries(String logText, String postgreSql) {
        this.logText = logText;
        this.postgreSql = postgreSql;
    }

    /**
     * For example, XMMISSIONPO_GET_OF_USER gives "Reserving Missions".
     */
    public String logText() {
        return logText;
    }

    /**
     * The cleanup statements depend on their order. XMCLEOBSOLETE_DELETE_COMPLETED must run before
     * XMCHANGELOGENTRYPO_DELETE_COMPLETED, because it finds the marks through entries still
     * present with status 'D'; run the other way round, the marks of the deleted entries match
     * nothing and stay. In each orphan pair, COALESCE(configOrPickerId, 0)=0 takes the rows with a
     * null or zero id and <>0 takes all the others, so every row is checked by exactly one of the
     * two. XMGENSUBSTATE_DELETE_UNREFERENCED skips 'P', so a stuck state goes only after
     * STOP_UNREFERENCED has set it to 'N' and a later delete runs.
     */
    @Override
    public String get(DatabaseKind dbKind) {
        // Any other kind, including null, throws IllegalArgumentException with the constant's
        // name, for example "XMMISSONHASH_DELETE has no SQL for null".
        if (dbKind != DatabaseKind.POSTGRESQL) {
            throw new IllegalArgumentException(name() + " has no SQL for " + dbKind);
        }
        // The same unbound string on every call; the caller binds all parameters and fills in any
        // %d itself.
        return postgreSql;
    }
}
