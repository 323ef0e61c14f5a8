/*
 * Start node: it extends the abstract node base, so it owns out edges but has no in edges.
 */
package de.vw.exam.server.data.design.so.ad.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.ad.ADStartNodeSO;

/**
 * Implementation of {@link ADStartNodeSO}.
 */
public class ADStartNodeSOImpl extends ADAbstractNodeSOImpl implements ADStartNodeSO {

    public ADStartNodeSOImpl(EClass eClass) {
        super(eClass);
    }
}
