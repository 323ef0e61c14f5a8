package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.devel.AttributePOUtil;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.shared.ws1.basetypes.PythonType;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an attribute version: its Python type and default value.
 */
@Entity
@Table(name = "XmElmtAttribute")
public class XmAttributePO extends XmElementDetailPO {
    /** The name of its {@link PythonType}, or null. */
    private String pyTypeImpl;
    private String defaultValue;

    public String getPyTypeImpl() {
        return pyTypeImpl;
    }

    public void setPyTypeImpl(String pyTypeImpl) {
        this.pyTypeImpl = pyTypeImpl;
    }

    /** @return the Python type, or null when it is none of the types the model treats specially */
    public PythonType getPyType() {
        return AttributePOUtil.toPythonType(pyTypeImpl);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
