/*
 * Persists the detail of an operation declaration version on top of the inherited element detail:
 * its place among its siblings, a default step text and whether a step is documented in the report
 * by default. The argument list has no field of its own and is read from the inherited serialized
 * text.
 */
package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an operation declaration version; its SO holds the arguments.
 */
@Entity
@Table(name = "XmElmtOperationDecl")
@ChangedFeature(field = "serialized", ids = 6)
public class XmOperationDeclarationPO extends XmElementDetailPO implements IOrderedByOrdinal {
    /**
     * Read and written through IOrderedByOrdinal, so ordering code can treat declarations like any
     * other ordered object.
     */
    private int ordinal;
    private String defaultStepText;
    private boolean defaultDocumentStepInReport;

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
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

    /** @return the serialized operation, which holds the argument list */
    public String getArgumentListSerialized() {
        // Returns the same text as getSerialized, so changing how that text is written also
        // changes what callers get as the argument list.
        return getSerialized();
    }
}
