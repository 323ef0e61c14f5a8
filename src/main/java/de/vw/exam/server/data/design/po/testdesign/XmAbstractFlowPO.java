/*
 * Holds the columns shared by flow details, mapped into each subclass's own table. They record how
 * the flow is implemented, the serialized implementation, a string kept beside it in
 * implementationSha1, and defaults for steps. The implementation kind is held as a short and
 * converted through XmImplementedAsKind on every get and set.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * A detail that a flow implements: a sequence or activity diagram (its SO as XML text in
 * implementationSerialized), a Python body or nothing, as implementedAs tells.
 */
@MappedSuperclass
public abstract class XmAbstractFlowPO extends XmElementDetailPO {
    /** The value of the {@link XmImplementedAsKind}. */
    private short implementedAs;
    /**
     * Declared as a text column, so the serialized implementation is not held in a sized string
     * column.
     */
    @Column(columnDefinition = "text")
    private String implementationSerialized;
    private String implementationSha1;
    private String defaultStepText;
    private boolean defaultDocumentStepInReport;

    public XmImplementedAsKind getImplementedAs() {
        return XmImplementedAsKind.get(implementedAs);
    }

    /**
     * Only the kind's value is kept; a null kind throws a NullPointerException here.
     */
    public void setImplementedAs(XmImplementedAsKind kind) {
        this.implementedAs = (short) kind.getValue();
    }

    public String getImplementationSerialized() {
        return implementationSerialized;
    }

    public void setImplementationSerialized(String implementationSerialized) {
        this.implementationSerialized = implementationSerialized;
    }

    public String getImplementationSha1() {
        return implementationSha1;
    }

    public void setImplementationSha1(String implementationSha1) {
        this.implementationSha1 = implementationSha1;
    }

    public String getDefaultStepText() {
        return defaultStepText;
    }

    public void setDefaultStepText(String defaultStepText) {
        this.defaultStepText = defaultStepText;
    }

    public boolean isDefaultDocumentStepInReport() {
        return defaultDocumentStepInReport;
    }

    public void setDefaultDocumentStepInReport(boolean defaultDocumentStepInReport) {
        this.defaultDocumentStepInReport = defaultDocumentStepInReport;
    }
}
