/*
 * Maps attribute details to XmElmtAttribute. It holds the same raw Python type code and default
 * value as XmParameterPO but has its own ChangedFeature tags. getPyTypeImpl returns the stored
 * code unchanged, while getPyType interprets it.
 */
package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.devel.AttributePOUtil;
import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.shared.ws1.basetypes.PythonType;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an attribute version: its Python type and default value.
 */
@Entity
@Table(name = "XmElmtAttribute")
@ChangedFeature(field = "pyTypeImpl", ids = { 5, 6 })
@ChangedFeature(field = "defaultValue", ids = 8)
public class XmAttributePO extends XmElementDetailPO {
    /** The code of its Python type: the value of a {@link PythonType}, or another type's code. */
    private short pyTypeImpl;
    private String defaultValue;

    public short getPyTypeImpl() {
        return pyTypeImpl;
    }

    public void setPyTypeImpl(short pyTypeImpl) {
        this.pyTypeImpl = pyTypeImpl;
    }

    /** @return the Python type, or null when it is none of the types the model treats specially */
    public PythonType getPyType() {
        // The code is converted through AttributePOUtil on every call, with nothing cached, so
        // codes outside PythonType give null here but stay intact in pyTypeImpl.
        return AttributePOUtil.toPythonType(pyTypeImpl);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
