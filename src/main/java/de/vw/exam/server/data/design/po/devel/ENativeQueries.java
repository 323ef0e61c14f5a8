/*
 * Holds the PostgreSQL text of native queries over picked element versions, relations, test-case
 * and sync ids, id pools and orphaned rows, each paired with a short label for logs. A constant is
 * chosen by name, its label read through logText and its SQL through get, which refuses every
 * database kind but PostgreSQL. Most queries count a pick only when its isDeleted is null, so a
 * version a picker marks deleted behaves as not picked. Values are bound by name (:pickerId and
 * the like), except ID_POOL_NEXT, which takes a positional ?, and ID_POOL_CREATE, which has a %s
 * format slot.
 */
package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.IDbSql;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * Native SQL about elements and blobs, per database kind.
 */
public enum ENativeQueries implements IDbSql {
    /** The picked versions (:pickerId) whose parent has no picked version: element, branch, version. */
    LOST_ELEMENTS("Selecting lost elements",
            "SELECT E.elementId, E.branchId, E.versionId FROM XmVersionRelPicker2Element P JOIN"
                    + " XmElmtVersion E ON E.elementId=P.elementId AND E.branchId=P.branchId AND"
                    + " E.versionId=P.versionId WHERE P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND E.parentId IS"
                    + " NOT NULL AND NOT EXISTS (SELECT 1 FROM XmVersionRelPicker2Element PP WHERE PP.pickerId IN"
                    + " (:pickerId) AND PP.isDeleted IS NULL AND PP.elementId=E.parentId)"),
    /** The picked versions (:pickerId) of the children of the elements (:elementId): parent, element, branch, version. */
    XMELEMENTVERSIONPO_GETCHILDREN("Selecting children",
            "SELECT E.parentId, E.elementId, E.branchId, E.versionId FROM XmVersionRelPicker2Element P JOIN"
                    + " XmElmtVersion E ON E.elementId=P.elementId AND E.branchId=P.branchId AND"
                    + " E.versionId=P.versionId WHERE P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND E.parentId IN"
                    + " (:elementId)"),
    /** The picked versions (:pickerId) of the kinds (:elementKind): element and the UUID of its parent. */
    GET_TYPED_PARENT_UUID("Selecting parent UUIDs",
            "SELECT E.elementId, PE.uuid FROM XmVersionRelPicker2Element P JOIN XmElmtVersion E ON"
                    + " E.elementId=P.elementId AND E.branchId=P.branchId AND E.versionId=P.versionId JOIN XmElmt PE"
                    + " ON PE.id=E.parentId WHERE P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND E.elementKind IN"
                    + " (:elementKind) ORDER BY E.elementId"),
    /** The picked versions (:pickerId) of the kinds (:elementKind): element and name. */
    GET_PICKED_TYPED_NAMES("Selecting names",
            "SELECT E.elementId, E.name FROM XmVersionRelPicker2Element P JOIN XmElmtVersion E ON"
                    + " E.elementId=P.elementId AND E.branchId=P.branchId AND E.versionId=P.versionId WHERE"
                    + " P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND E.elementKind IN (:elementKind) ORDER BY"
                    + " E.elementId"),
    /** The picked versions (:pickerId) of the kinds (:elementKind): picker, UUID, element, branch, version. */
    GET_PICKED_TYPED_VERSIONS("Selecting versions",
            "SELECT P.pickerId, EL.uuid, E.elementId, E.branchId, E.versionId FROM"
                    + " XmVersionRelPicker2Element P JOIN XmElmtVersion E ON E.elementId=P.elementId AND"
                    + " E.branchId=P.branchId AND E.versionId=P.versionId JOIN XmElmt EL ON EL.id=E.elementId WHERE"
                    + " P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND E.elementKind IN (:elementKind) ORDER BY"
                    + " E.elementId, P.pickerId"),
    /** The relations of the kinds (:relationKind) from picked versions (:pickerId) to the elements (:elementId), and on to the elements those come from. */
    XMRELATION_REFERS_RECURSIVE("Selecting relations to elements",
            "WITH RECURSIVE R(fromElementId, fromBranchId, fromVersionId, toElementId, relationKind) AS"
                    + " (SELECT X.fromElementId, X.fromBranchId, X.fromVersionId, X.toElementId, X.relationKind FROM"
                    + " XmRelation X JOIN XmVersionRelPicker2Element P ON P.elementId=X.fromElementId AND"
                    + " P.branchId=X.fromBranchId AND P.versionId=X.fromVersionId WHERE P.pickerId IN (:pickerId) AND"
                    + " P.isDeleted IS NULL AND X.relationKind IN (:relationKind) AND X.toElementId IN (:elementId) UNION"
                    + " SELECT X.fromElementId, X.fromBranchId, X.fromVersionId, X.toElementId, X.relationKind FROM"
                    + " XmRelation X JOIN XmVersionRelPicker2Element P ON P.elementId=X.fromElementId AND"
                    + " P.branchId=X.fromBranchId AND P.versionId=X.fromVersionId JOIN R ON"
                    + " X.toElementId=R.fromElementId WHERE P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND"
                    + " X.relationKind IN (:relationKind)) SELECT fromElementId, fromBranchId, fromVersionId,"
                    + " toElementId, relationKind FROM R"),
    /** The relations of the kinds (:relationKind) from the picked versions (:pickerId) of the elements (:elementId), and on from the elements those point to. */
    XMRELATION_REFERRED_RECURSIVE("Selecting relations from elements",
            "WITH RECURSIVE R(fromElementId, fromBranchId, fromVersionId, toElementId, relationKind) AS"
                    + " (SELECT X.fromElementId, X.fromBranchId, X.fromVersionId, X.toElementId, X.relationKind FROM"
                    + " XmRelation X JOIN XmVersionRelPicker2Element P ON P.elementId=X.fromElementId AND"
                    + " P.branchId=X.fromBranchId AND P.versionId=X.fromVersionId WHERE P.pickerId IN (:pickerId) AND"
                    + " P.isDeleted IS NULL AND X.relationKind IN (:relationKind) AND X.fromElementId IN (:elementId)"
                    + " UNION SELECT X.fromElementId, X.fromBranchId, X.fromVersionId, X.toElementId, X.relationKind"
                    + " FROM XmRelation X JOIN XmVersionRelPicker2Element P ON P.elementId=X.fromElementId AND"
                    + " P.branchId=X.fromBranchId AND P.versionId=X.fromVersionId JOIN R ON"
                    + " X.fromElementId=R.toElementId WHERE P.pickerId IN (:pickerId) AND P.isDeleted IS NULL AND"
                    + " X.relationKind IN (:relationKind)) SELECT fromElementId, fromBranchId, fromVersionId,"
                    + " toElementId, relationKind FROM R"),
    /** The model domains below the domain (:parentId), at any depth: element, branch, version, and 'D' when every pick of the version marks it deleted. */
    ALL_CHILD_DOMAINS("Selecting child domains",
            "WITH RECURSIVE D(elementId, branchId, versionId) AS (SELECT elementId, branchId, versionId"
                    + " FROM XmElmtVersion WHERE parentId=:parentId AND elementKind IN (" + ElementKind.LIBRARY.getValue() + "," + ElementKind.TEST_LOGIC.getValue() + ") UNION SELECT"
                    + " V.elementId, V.branchId, V.versionId FROM XmElmtVersion V JOIN D ON V.parentId=D.elementId"
                    + " WHERE V.elementKind IN (" + ElementKind.LIBRARY.getValue() + "," + ElementKind.TEST_LOGIC.getValue() + ")) SELECT D.elementId, D.branchId, D.versionId, CASE WHEN"
                    + " EXISTS (SELECT 1 FROM XmVersionRelPicker2Element P WHERE P.elementId=D.elementId AND"
                    + " P.branchId=D.branchId AND P.versionId=D.versionId) AND NOT EXISTS (SELECT 1 FROM"
                    + " XmVersionRelPicker2Element P WHERE P.elementId=D.elementId AND P.branchId=D.branchId AND"
                    + " P.versionId=D.versionId AND P.isDeleted IS NULL) THEN 'D' END FROM D"),
    /** The picked versions (:pickerId) of test cases and admin cases whose test-case id another picked one has: element, branch, version. */
    XMELEMENTS_WITH_TESTCASEID_AMBIGUOUS("Selecting ambiguous test-case ids",
            "SELECT T.elementId, T.branchId, T.versionId FROM (SELECT elementId, branchId, versionId,"
                    + " testCaseId FROM XmElmtTestCase UNION ALL SELECT elementId, branchId, versionId, testCaseId"
                    + " FROM XmElmtAdminCase) T JOIN XmVersionRelPicker2Element P ON P.elementId=T.elementId AND"
                    + " P.branchId=T.branchId AND P.versionId=T.versionId WHERE P.pickerId IN (:pickerId) AND"
                    + " P.isDeleted IS NULL AND T.testCaseId IS NOT NULL AND T.testCaseId<>'' AND T.testCaseId IN (SELECT"
                    + " U.testCaseId FROM (SELECT elementId, branchId, versionId, testCaseId FROM XmElmtTestCase"
                    + " UNION ALL SELECT elementId, branchId, versionId, testCaseId FROM XmElmtAdminCase) U JOIN"
                    + " XmVersionRelPicker2Element Q ON Q.elementId=U.elementId AND Q.branchId=U.branchId AND"
                    + " Q.versionId=U.versionId WHERE Q.pickerId IN (:pickerId) AND Q.isDeleted IS NULL GROUP BY"
                    + " U.testCaseId HAVING COUNT(DISTINCT U.elementId)>1)"),
    /** The picked versions (:pickerId) of test cases whose sync id another picked one has: element, branch, version. */
    XMELEMENTS_WITH_AMBIGIOUS_SYNCID("Selecting ambiguous sync ids",
            "SELECT T.elementId, T.branchId, T.versionId FROM (SELECT elementId, branchId, versionId,"
                    + " syncId FROM XmElmtTestCase UNION ALL SELECT elementId, branchId, versionId, syncId FROM"
                    + " XmElmtLegacyTestCase) T JOIN XmVersionRelPicker2Element P ON P.elementId=T.elementId AND"
                    + " P.branchId=T.branchId AND P.versionId=T.versionId WHERE P.pickerId IN (:pickerId) AND"
                    + " P.isDeleted IS NULL AND T.syncId IS NOT NULL AND T.syncId<>'' AND T.syncId IN (SELECT U.syncId"
                    + " FROM (SELECT elementId, branchId, versionId, syncId FROM XmElmtTestCase UNION ALL SELECT"
                    + " elementId, branchId, versionId, syncId FROM XmElmtLegacyTestCase) U JOIN"
                    + " XmVersionRelPicker2Element Q ON Q.elementId=U.elementId AND Q.branchId=U.branchId AND"
                    + " Q.versionId=U.versionId WHERE Q.pickerId IN (:pickerId) AND Q.isDeleted IS NULL GROUP BY U.syncId"
                    + " HAVING COUNT(DISTINCT U.elementId)>1)"),
    /** The picked versions (:pickerId) with a relation to an element that has no picked, undeleted version and is no configuration: element, branch, version. */
    XMELEMENTVERSIONPO_ELEMENTS_WITH_DEAD_LINKS("Selecting elements with dead links",
            "SELECT DISTINCT E.elementId, E.branchId, E.versionId FROM XmVersionRelPicker2Element P JOIN"
                    + " XmElmtVersion E ON E.elementId=P.elementId AND E.branchId=P.branchId AND"
                    + " E.versionId=P.versionId JOIN XmRelation X ON X.fromElementId=E.elementId AND"
                    + " X.fromBranchId=E.branchId AND X.fromVersionId=E.versionId WHERE P.pickerId IN (:pickerId) AND"
                    + " P.isDeleted IS NULL AND NOT EXISTS (SELECT 1 FROM XmVersionRelPicker2Element T WHERE T.pickerId"
                    + " IN (:pickerId) AND T.isDeleted IS NULL AND T.elementId=X.toElementId) AND NOT EXISTS (SELECT 1"
                    + " FROM XmVersionConfig C WHERE C.id=X.toElementId)"),
    /** The dead links of the version (:elementId, :branchId, :versionId) for the pickers (:pickerId): target, relation kind, target domain, the target's picked element (null when not picked) and its deleted mark. */
    XMRELATIONPO_DEAD_LINKS("Selecting dead links",
            "SELECT X.toElementId, X.relationKind, EL.domainId, T.elementId, T.isDeleted FROM XmRelation X LEFT JOIN XmElmt EL ON EL.id=X.toElementId LEFT JOIN"
                    + " LATERAL (SELECT P.elementId, P.isDeleted FROM XmVersionRelPicker2Element P WHERE"
                    + " P.elementId=X.toElementId AND P.pickerId IN (:pickerId) ORDER BY P.isDeleted NULLS FIRST"
                    + " LIMIT 1) T ON TRUE WHERE"
                    + " X.fromElementId=:elementId AND X.fromBranchId=:branchId AND X.fromVersionId=:versionId AND"
                    + " (T.elementId IS NULL OR T.isDeleted IS NOT NULL) AND NOT EXISTS (SELECT 1 FROM XmVersionConfig C WHERE"
                    + " C.id=X.toElementId)"),
    /**
     * The relations from the versions that the picker (:srcPickerId) picks to elements that no
     * allowed picker (:allowedPickerIds) nor the source picker picks: element, branch, version and
     * kind of the source, the referred element and the available picker (:availablePickerIds) that
     * picks it, or null. Relations to model domains and to version configurations are left out.
     */
    XMELEMENTVERSIONPO_REFERS_ELMT_IN_UNALLOWED_DOMAIN("Selecting references into unallowed domains",
            "SELECT V.elementId, V.branchId, V.versionId, V.elementKind, X.toElementId, T.pickerId FROM"
                    + " XmVersionRelPicker2Element S JOIN XmElmtVersion V ON V.elementId=S.elementId AND"
                    + " V.branchId=S.branchId AND V.versionId=S.versionId JOIN XmRelation X ON"
                    + " X.fromElementId=V.elementId AND X.fromBranchId=V.branchId AND X.fromVersionId=V.versionId"
                    + " LEFT JOIN XmVersionRelPicker2Element T ON T.elementId=X.toElementId AND T.isDeleted IS NULL"
                    + " AND T.pickerId IN (:availablePickerIds) WHERE S.pickerId=:srcPickerId AND S.isDeleted IS NULL"
                    + " AND NOT EXISTS (SELECT 1 FROM XmModelDomain D WHERE D.id=X.toElementId) AND NOT EXISTS"
                    + " (SELECT 1 FROM XmVersionConfig C WHERE C.id=X.toElementId) AND NOT EXISTS (SELECT 1 FROM"
                    + " XmVersionRelPicker2Element A WHERE A.elementId=X.toElementId AND A.isDeleted IS NULL AND"
                    + " (A.pickerId=:srcPickerId OR A.pickerId IN (:allowedPickerIds))) ORDER BY V.elementId,"
                    + " V.branchId, V.versionId, X.toElementId, T.pickerId"),
    /**
     * The relations from the element version (:elementId, :branchId, :versionId) to elements that
     * no allowed picker (:allowedPickerIds) picks: the referred element and the available picker
     * (:availablePickerIds) that picks it, or null. Relations to model domains and to version
     * configurations are left out.
     */
    XMRELATIONPO_REFERS_ELMT_IN_UNALLOWED_DOMAIN("Selecting references of a version into unallowed domains",
            "SELECT X.toElementId, T.pickerId FROM XmRelation X LEFT JOIN XmVersionRelPicker2Element T ON"
                    + " T.elementId=X.toElementId AND T.isDeleted IS NULL AND T.pickerId IN (:availablePickerIds)"
                    + " WHERE X.fromElementId=:elementId AND X.fromBranchId=:branchId AND X.fromVersionId=:versionId"
                    + " AND NOT EXISTS (SELECT 1 FROM XmModelDomain D WHERE D.id=X.toElementId) AND NOT EXISTS"
                    + " (SELECT 1 FROM XmVersionConfig C WHERE C.id=X.toElementId) AND NOT EXISTS (SELECT 1 FROM"
                    + " XmVersionRelPicker2Element A WHERE A.elementId=X.toElementId AND A.isDeleted IS NULL AND"
                    + " A.pickerId IN (:allowedPickerIds)) ORDER BY X.toElementId, T.pickerId"),
    /** Creates the id pool (a sequence) whose name is formatted into %s, unless it exists. */
    ID_POOL_CREATE("Creating an id pool", "CREATE SEQUENCE IF NOT EXISTS %s"),
    /** The next id of the pool named by the parameter. */
    ID_POOL_NEXT("Generating an id", "SELECT nextval(CAST(? AS regclass))"),
    /** Deletes the shared blobs that no code meta and no attachment refers to. */
    XMSHAREDREADONLYBLOBPO_DELETE_UNREFERENCED("Cleaning Orphaned Blobs",
            "DELETE FROM XmSharedReadonlyBlob B WHERE NOT EXISTS (SELECT 1 FROM XmGenCodeMeta C WHERE C.fileContentId=B.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmElmtAttachment A WHERE A.contentId=B.id)"),
    /**
     * The ids of the elements that have no version and that no relation, picker or picked element
     * refers to.
     */
    XMELMT_SELECT_UNREFERENCED("Selecting Orphaned Elements",
            "SELECT E.id FROM XmElmt E WHERE NOT EXISTS (SELECT 1 FROM XmElmtVersion V WHERE V.elementId=E.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmRelation R WHERE R.toElementId=E.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmVersionPicker P WHERE P.elementId=E.id)"
                    + " AND NOT EXISTS (SELECT 1 FROM XmVersionRelPicker2Element PE WHERE PE.elementId=E.id)");

    /**
     * Label that logText returns, such as "Selecting dead links"; it is not part of the SQL.
     */
    private final String logText;
    /**
     * The only SQL a constant has, written with PostgreSQL syntax such as LEFT JOIN LATERAL, NULLS
     * FIRST, CREATE SEQUENCE IF NOT EXISTS and the regclass cast. The recursive queries join their
     * steps with UNION, not UNION ALL, so a row already found is dropped and the walk ends even
     * when relations form a cycle; XMRELATION_REFERS_RECURSIVE walks from targets back to their
     * sources, XMRELATION_REFERRED_RECURSIVE from sources on to their targets. In LOST_ELEMENTS a
     * version counts as placed when any picked version of its parent exists, whatever its branch,
     * and top-level elements with a null parentId are never reported.
     */
    private final String postgreSql;

    /**
     * Each constant passes its label first and its SQL second; both are strings, so swapping them
     * still compiles, but get would then return the label as SQL.
     */
    ENativeQueries(String logText, String postgreSql) {
        this.logText = logText;
        // The text is stored as built when the constant is created, so ALL_CHILD_DOMAINS holds the
        // values of ElementKind.LIBRARY and ElementKind.TEST_LOGIC written into it once, at class
        // initialization, rather than bound on each call. Its recursion follows only those two
        // kinds, so a domain below a version of another kind is not reached even when that
        // version's own parent matches.
        this.postgreSql = postgreSql;
    }

    /**
     * Gives the label for any constant without checking a database kind; only get checks the kind.
     */
    public String logText() {
        return logText;
    }

    /**
     * Callers pass the kind of their database and get back text with its parameters still to bind.
     * ID_POOL_CREATE needs its %s filled with the pool name first, because PostgreSQL does not
     * accept an identifier as a bound parameter. ID_POOL_NEXT resolves its parameter through a
     * regclass cast, which fails unless a relation of that name exists, so the create statement
     * has to run before the first request for an id from that pool.
     */
    @Override
    public String get(DatabaseKind dbKind) {
        // Any kind but POSTGRESQL is refused, and so is null, since null != POSTGRESQL; the
        // message then reads, for example, "LOST_ELEMENTS has no SQL for null".
        if (dbKind != DatabaseKind.POSTGRESQL) {
            // The exception is unchecked, so callers need no throws clause and the failure
            // surfaces at the first lookup, before any statement runs.
            throw new IllegalArgumentException(name() + " has no SQL for " + dbKind);
        }
        // In XMRELATIONPO_DEAD_LINKS the lateral subquery orders a target's picks with undeleted
        // ones first and keeps one. A target picked twice, once deleted and once not, therefore
        // yields T.isDeleted null and is no dead link, while a target with only deleted picks, or
        // none, is reported. In the ambiguity queries COUNT(DISTINCT elementId) counts elements,
        // not versions: one element picked by two pickers with test-case id A is not ambiguous,
        // but two elements sharing A are both returned, and null or empty ids are never returned.
        // In the unallowed-domain queries the left join adds one row per available picker of the
        // target, and the ORDER BY keeps those rows together.
        return postgreSql;
    }
}
