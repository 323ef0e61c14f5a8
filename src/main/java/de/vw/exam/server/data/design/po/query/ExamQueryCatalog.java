/*
 * Shared table descriptors, each fixed to one alias, for building native SQL over the versioned
 * design tables. Because each alias is fixed, a query that needs the same table twice needs a
 * second descriptor with another alias.
 */
package de.vw.exam.server.data.design.po.query;

/**
 * The tables that native queries are built from, each with a fixed alias.
 */
public final class ExamQueryCatalog {
    public static final MetaXmElmtVersion ELMT_VERSION = new MetaXmElmtVersion("ev");
    public static final MetaXmVersionRelPicker VERSION_REL_PICKER = new MetaXmVersionRelPicker("picker");
    public static final MetaXmElementRel ELMT_REL = new MetaXmElementRel("rel");
    public static final MetaXmOperation OPERATION = new MetaXmOperation("op");
    public static final MetaXmOperationDecl OPERATION_DECL = new MetaXmOperationDecl("opdecl");
    /**
     * The four case tables share one column layout. They differ only by table name and alias, so
     * one class serves all of them.
     */
    public static final MetaXmAbstractCase TEST_CASE = new MetaXmAbstractCase("XmElmtTestCase", "tc");
    public static final MetaXmAbstractCase ADMIN_CASE = new MetaXmAbstractCase("XmElmtAdminCase", "ac");
    public static final MetaXmAbstractCase LEGACY_TEST_CASE = new MetaXmAbstractCase("XmElmtLegacyTestCase", "ltc");
    public static final MetaXmAbstractCase LEGACY_ADMIN_CASE = new MetaXmAbstractCase("XmElmtLegacyAdminCase", "lac");
    public static final MetaImplementation TEST_SEQUENCE = new MetaImplementation("XmElmtTestSequence", "ts");

    private ExamQueryCatalog() {
    }
}
