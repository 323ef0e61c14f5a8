/*
 * Reads the Python file encoding under the enum feature name "pythonFileEncoding" that VcMeta
 * registers for this class. The class offers no typed setter for that feature.
 */
package de.vw.exam.server.data.design.so.vc.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.vc.VersionConfigPropertiesSO;
import de.vw.exam.shared.ws1.basetypes.Encoding;

/**
 * Implementation of {@link VersionConfigPropertiesSO}.
 */
public class VersionConfigPropertiesSOImpl extends SOObjectImpl implements VersionConfigPropertiesSO {

    public VersionConfigPropertiesSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public Encoding getPythonFileEncoding() {
        return get("pythonFileEncoding");
    }
}
