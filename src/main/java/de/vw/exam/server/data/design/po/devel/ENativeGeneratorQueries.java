package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.core.base.DatabaseKind;

/**
 * Native SQL about generator data, per database kind.
 */
public enum ENativeGeneratorQueries {
    /** Deletes the code metas of element versions that no longer exist. */
    XMGENCODEMETA_DELETE_ORPHANS_ELMTVERSION("Cleaning Orphaned CodeMetas of ElementVersions",
            "DELETE FROM XmGenCodeMeta C WHERE C.configOrPickerId IS NULL AND NOT EXISTS (SELECT 1 FROM XmElmtVersion V"
                    + " WHERE V.elementId=C.elementId AND V.branchId=C.branchId AND V.versionId=C.versionId)"),
    /** Deletes the code metas of configurations and pickers that no longer exist. */
    XMGENCODEMETA_DELETE_ORPHANS_CONFIGORPICKER("Cleaning Orphaned CodeMetas of Configurations and Pickers",
            "DELETE FROM XmGenCodeMeta C WHERE C.configOrPickerId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)"),
    /** Deletes the model inconsistencies of element versions that no longer exist. */
    XMGENMODELINCONSISTENCY_DELETE_ORPHANS_ELMTVERSION("Cleaning Orphaned ModelInconsistencies of ElementVersions",
            "DELETE FROM XmGenModelInconsistency C WHERE C.configOrPickerId IS NULL AND NOT EXISTS (SELECT 1 FROM XmElmtVersion V"
                    + " WHERE V.elementId=C.elementId AND V.branchId=C.branchId AND V.versionId=C.versionId)"),
    /** Deletes the model inconsistencies of configurations and pickers that no longer exist. */
    XMGENMODELINCONSISTENCY_DELETE_ORPHANS_CONFIGORPICKER(
            "Cleaning Orphaned ModelInconsistencies of Configurations and Pickers",
            "DELETE FROM XmGenModelInconsistency C WHERE C.configOrPickerId IS NOT NULL AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)"),
    /**
     * Deletes the sub-generator states of configurations and pickers that no longer exist, unless
     * they are processing ('P').
     */
    XMGENSUBSTATE_DELETE_UNREFERENCED("Cleaning Unreferenced SubGeneratorStates",
            "DELETE FROM XmGenSubState C WHERE C.rebuildAll<>'P' AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)"),
    /**
     * Stops the sub-generator states of configurations and pickers that no longer exist and that
     * have been processing ('P') since before the date formatted into %d: they are set to 'N'
     * (nothing to do), so that a later run deletes them.
     */
    XMGENSUBSTATE_STOP_UNREFERENCED("Stopping Unreferenced SubGeneratorStates",
            "UPDATE XmGenSubState C SET rebuildAll='N' WHERE C.rebuildAll='P' AND C.schedule<%d AND NOT EXISTS (SELECT 1 FROM XmVersionConfig VC WHERE VC.id=C.configOrPickerId) AND NOT EXISTS (SELECT 1 FROM XmVersionPicker VP WHERE VP.id=C.configOrPickerId)");

    private final String logText;
    private final String postgreSql;

    ENativeGeneratorQueries(String logText, String postgreSql) {
        this.logText = logText;
        this.postgreSql = postgreSql;
    }

    public String logText() {
        return logText;
    }

    public String get(DatabaseKind dbKind) {
        if (dbKind != DatabaseKind.POSTGRESQL) {
            throw new IllegalArgumentException(name() + " has no SQL for " + dbKind);
        }
        return postgreSql;
    }
}
