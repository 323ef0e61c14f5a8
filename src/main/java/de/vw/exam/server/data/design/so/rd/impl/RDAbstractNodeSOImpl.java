/*
 * Gives both node kinds their shared accessors, localId and the outEdges containment, which RdMeta
 * declares on the abstract class and which are read by name from SOObjectImpl. The class is
 * abstract and its constructor protected, so it is created only through subclasses such as
 * RDNodeSOImpl.
 */
package de.vw.exam.server.data.design.so.rd.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.rd.RDAbstractNodeSO;
import de.vw.exam.server.data.design.so.rd.RDEdgeSO;

/**
 * Implementation of {@link RDAbstractNodeSO}.
 */
public abstract class RDAbstractNodeSOImpl extends SOObjectImpl implements RDAbstractNodeSO {

    protected RDAbstractNodeSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getLocalId() {
        return get("localId");
    }

    @Override
    public EList<RDEdgeSO> getOutEdges() {
        return get("outEdges");
    }
}
