/*
 * Maps admin case details to XmElmtAdminCase, adds a test-case id column of its own and tags the
 * serialized field with a ChangedFeature id.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an admin case version; its SO is the parameter table.
 */
@Entity
@Table(name = "XmElmtAdminCase")
@ChangedFeature(field = "serialized", ids = 12)
public class XmAdminCasePO extends XmAbstractMainFlowPO {
    private String testCaseId;

    public String getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(String testCaseId) {
        this.testCaseId = testCaseId;
    }
}
