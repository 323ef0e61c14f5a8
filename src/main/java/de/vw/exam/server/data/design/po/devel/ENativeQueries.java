package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.core.base.DatabaseKind;

/**
 * Native SQL about elements and blobs, per database kind.
 */
public enum ENativeQueries {
    /** Deletes the shared blobs that no code meta refers to. */
    XMSHAREDREADONLYBLOBPO_DELETE_UNREFERENCED("Cleaning Orphaned Blobs",
            "DELETE FROM XmSharedReadonlyBlob B WHERE NOT EXISTS (SELECT 1 FROM XmGenCodeMeta C WHERE C.fileContentId=B.id)"),
    /**
     * The ids of the elements that have no version and that no relation, picker or picked element
     * refers to.
     */
    XMELMT_SELECT_UNREFERENCED("Selecting Orphaned Elements",
            "SELECT E.id FROM XmElmt E WHERE NOT EXISTS (SELECT 1 FROM XmElmtVersion V WHERE V.elementId=E.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmRelation R WHERE R.toElementId=E.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmVersionPicker P WHERE P.elementId=E.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmVersionRelPicker2Element PE WHERE PE.elementId=E.id)");

    private final String logText;
    private final String postgreSql;

    ENativeQueries(String logText, String postgreSql) {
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
