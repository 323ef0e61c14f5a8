/*
 * Forwards the description accessors to the inherited get and set under the names lang and
 * description that DocMeta registers.
 */
package de.vw.exam.server.data.design.so.doc.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;

/**
 * Implementation of {@link DocDescriptionSO}.
 */
public class DocDescriptionSOImpl extends SOObjectImpl implements DocDescriptionSO {

    public DocDescriptionSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public void setLang(String value) {
        set("lang", value);
    }

    @Override
    public String getDescription() {
        // The interface has no getter for lang, so only the text is read back here.
        return get("description");
    }

    @Override
    public void setDescription(String value) {
        set("description", value);
    }
}
