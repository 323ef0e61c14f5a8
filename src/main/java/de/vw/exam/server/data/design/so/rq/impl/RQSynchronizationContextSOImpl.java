/*
 * Reads and writes the synchronization configuration reference under the "syncConfigRef" key, the
 * string attribute that RqMeta adds to this class. An empty text stands for no configuration, and
 * nothing here checks that a non-empty id resolves.
 */
package de.vw.exam.server.data.design.so.rq.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.rq.RQSynchronizationContextSO;

/**
 * Implementation of {@link RQSynchronizationContextSO}.
 */
public class RQSynchronizationContextSOImpl extends SOObjectImpl implements RQSynchronizationContextSO {

    public RQSynchronizationContextSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getSyncConfigRef() {
        return get("syncConfigRef");
    }

    @Override
    public void setSyncConfigRef(String value) {
        set("syncConfigRef", value);
    }
}
