/*
 * Persists the detail of an operation version on top of the inherited flow detail, adding only its
 * place among its siblings.
 */
package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an operation version; its SO holds the arguments, and the flow or the Python body in
 * implementationSerialized implements it.
 */
@Entity
@Table(name = "XmElmtOperation")
@ChangedFeature(field = "serialized", ids = 6)
@ChangedFeature(field = "implementedAs", ids = 13)
@ChangedFeature(field = "implementationSerialized", ids = 13)
public class XmOperationPO extends XmAbstractFlowPO implements IOrderedByOrdinal {
    private int ordinal;

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** @return the serialized operation, which holds the argument list */
    public String getArgumentListSerialized() {
        // Returns the same text as getSerialized; the name only says which part of it callers use.
        return getSerialized();
    }
}
