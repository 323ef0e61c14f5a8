/*
 * Maps legacy test-case details to XmElmtLegacyTestCase and offers one bulk update of their state.
 */
package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Detail of a legacy test case version.
 */
@Entity
@NamedQueries({
    // Sets testCaseState on every row whose key is among the given version keys in a single
    // statement, without loading the entities.
    @NamedQuery(name = "XmLegacyTestCasePO.setState",
            query = "UPDATE XmLegacyTestCasePO t SET t.testCaseState = :testCaseState WHERE t.id IN"
                    + " (:idObjBranchVersionId)") })
@Table(name = "XmElmtLegacyTestCase")
public class XmLegacyTestCasePO extends XmAbstractTestCasePO {
}
