/*
 * Reads the Python type and the default value from a detail that is either an attribute or a
 * parameter, and maps stored type codes back to PythonType.
 */
package de.vw.exam.server.data.design.po.devel;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.shared.ws1.basetypes.PythonType;

/**
 * Reads the typed values of the details that have a Python type and a default value.
 */
public final class AttributePOUtil {
    private AttributePOUtil() {
    }

    /** @return the Python type that the stored code stands for, or null */
    public static PythonType toPythonType(short pyTypeImpl) {
        // A linear scan over all constants: the first whose getValue equals the code wins, and an
        // unknown code gives null.
        for (PythonType type : PythonType.values()) {
            if (type.getValue() == pyTypeImpl) {
                return type;
            }
        }
        return null;
    }

    /** @return the Python type of the parameter or attribute */
    public static PythonType getPyType(XmElementDetailPO detail) {
        // Anything that is not an XmAttributePO is cast to XmParameterPO, so other detail types
        // throw ClassCastException, and a null detail throws NullPointerException.
        return detail instanceof XmAttributePO ? ((XmAttributePO) detail).getPyType()
                : ((XmParameterPO) detail).getPyType();
    }

    /** @return the default value of the parameter or attribute */
    public static String getDefaultValue(XmElementDetailPO detail) {
        return detail instanceof XmAttributePO ? ((XmAttributePO) detail).getDefaultValue()
                : ((XmParameterPO) detail).getDefaultValue();
    }
}
