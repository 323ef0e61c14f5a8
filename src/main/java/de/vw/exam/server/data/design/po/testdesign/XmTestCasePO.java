/*
 * Maps current test-case details to XmElmtTestCase, tags the serialized field, and offers a bulk
 * update of testCaseState by version keys.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Detail of a test case version; its SO is the parameter table.
 */
@Entity
@NamedQueries({
    // Runs as one update statement on the given keys; instances already loaded are not refreshed
    // by it.
    @NamedQuery(name = "XmTestCasePO.setState",
            query = "UPDATE XmTestCasePO t SET t.testCaseState = :testCaseState WHERE t.id IN (:idObjBranchVersionId)") })
@Table(name = "XmElmtTestCase")
@ChangedFeature(field = "serialized", ids = 26)
public class XmTestCasePO extends XmAbstractTestCasePO {
}
