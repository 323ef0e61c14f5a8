/*
 * Adds the test-case columns shared by current and legacy test-case details, all held as plain
 * strings. Eight of them carry ChangedFeature tags; shadowTestCaseState and externalBaselineId
 * carry none. The testCaseState column is the one that the setState queries of XmTestCasePO and
 * XmLegacyTestCasePO write in bulk without going through these setters.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;

import javax.persistence.MappedSuperclass;

/**
 * A test case, current or legacy: its test-case id, sync id (the id in the synchronized
 * requirement tool) and what the test documentation says of it.
 */
@MappedSuperclass
@ChangedFeature(field = "implementationPriority", ids = 12)
@ChangedFeature(field = "functionalRequirement", ids = 14)
@ChangedFeature(field = "riskEvaluation", ids = 15)
@ChangedFeature(field = "testCaseId", ids = 16)
@ChangedFeature(field = "testCaseState", ids = 17)
@ChangedFeature(field = "testCaseStateComment", ids = 19)
@ChangedFeature(field = "syncId", ids = 21)
@ChangedFeature(field = "version", ids = 25)
public abstract class XmAbstractTestCasePO extends XmAbstractMainFlowPO {
    private String testCaseId;
    private String syncId;
    private String functionalRequirement;
    private String implementationPriority;
    private String riskEvaluation;
    /**
     * Kept beside testCaseState, but it has no ChangedFeature tag and the setState queries do not
     * write it.
     */
    private String shadowTestCaseState;
    /**
     * The bulk setState updates change this column in the database directly, so instances already
     * loaded keep the old value until they are reloaded.
     */
    private String testCaseState;
    private String testCaseStateComment;
    private String version;
    /**
     * Like shadowTestCaseState, it carries no ChangedFeature tag.
     */
    private String externalBaselineId;

    public String getTestCaseId() {
        return testCaseId;
    }

    public void setTestCaseId(String testCaseId) {
        this.testCaseId = testCaseId;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public String getFunctionalRequirement() {
        return functionalRequirement;
    }

    public void setFunctionalRequirement(String functionalRequirement) {
        this.functionalRequirement = functionalRequirement;
    }

    public String getImplementationPriority() {
        return implementationPriority;
    }

    public void setImplementationPriority(String implementationPriority) {
        this.implementationPriority = implementationPriority;
    }

    public String getRiskEvaluation() {
        return riskEvaluation;
    }

    public void setRiskEvaluation(String riskEvaluation) {
        this.riskEvaluation = riskEvaluation;
    }

    public String getShadowTestCaseState() {
        return shadowTestCaseState;
    }

    public void setShadowTestCaseState(String shadowTestCaseState) {
        this.shadowTestCaseState = shadowTestCaseState;
    }

    public String getTestCaseState() {
        return testCaseState;
    }

    public void setTestCaseState(String testCaseState) {
        this.testCaseState = testCaseState;
    }

    public String getTestCaseStateComment() {
        return testCaseStateComment;
    }

    public void setTestCaseStateComment(String testCaseStateComment) {
        this.testCaseStateComment = testCaseStateComment;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExternalBaselineId() {
        return externalBaselineId;
    }

    public void setExternalBaselineId(String externalBaselineId) {
        this.externalBaselineId = externalBaselineId;
    }
}
