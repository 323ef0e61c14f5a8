/*
 * Adds typed creation methods on top of SOFactory.create, which takes a class name that DocMeta
 * registers.
 */
package de.vw.exam.server.data.design.so.doc.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.doc.DocDescriptionSO;
import de.vw.exam.server.data.design.so.doc.DocSO;

/**
 * Factory of the documentation SOs.
 */
public class DocFactoryImpl extends SOFactory {

    public DocSO createDocSO() {
        // The string must equal the name given to addClass for DocSO in DocMeta.
        return create("DocSO");
    }

    public DocDescriptionSO createDocDescriptionSO() {
        return create("DocDescriptionSO");
    }
}
