package de.vw.exam.server.data.design.so.vc;

import org.eclipse.emf.ecore.EObject;

import de.vw.exam.shared.ws1.basetypes.Encoding;

/**
 * Properties of a version configuration: the encoding of the Python files generated for it.
 */
public interface VersionConfigPropertiesSO extends EObject {

    /**
     * @return the encoding, or null when the configuration sets none
     */
    Encoding getPythonFileEncoding();
}
