/*
 * Serializes an SO with its contained objects to XML text, using a FastXMLProcessor that the
 * instance creates once and reuses for every call.
 */
package de.vw.exam.server.data.design.util;

import de.vw.exam.shared.ecore.xml.FastXMLProcessor;

import java.io.IOException;

import org.eclipse.emf.ecore.EObject;

/**
 * Writes SOs as the XML text they are stored as. An instance is meant for one thread.
 */
public class SOConverter {
    private final FastXMLProcessor processor = new FastXMLProcessor();

    /**
     * @return the XML text of the SO and everything it contains
     * @throws IOException when the SO cannot be written
     */
    public String doSerializeSO(EObject so) throws IOException {
        return processor.convertToString(so);
    }
}
