/*
 * Forwards the DocSO accessors to the inherited get and set under the feature names that DocMeta
 * registers and DocSOUtil lists for searches.
 */
package de.vw.exam.server.data.design.so.doc.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocSO;

/**
 * Implementation of {@link DocSO}.
 */
public class DocSOImpl extends SOObjectImpl implements DocSO {

    public DocSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EList<DocDescriptionSO> getDescriptions() {
        // With no setter for descriptions, callers add and remove them through this list.
        return get("descriptions");
    }

    @Override
    public String getHistory() {
        return get("history");
    }

    @Override
    public void setHistory(String value) {
        set("history", value);
    }
}
