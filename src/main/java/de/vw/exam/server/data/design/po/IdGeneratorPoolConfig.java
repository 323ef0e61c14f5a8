/*
 * Names the pool of element ids by the element PO class, so the pool is keyed by a class object.
 */
package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.design.po.structure.XmElementPO;

/**
 * The id pools that ids are generated from (see IdGeneratorSharedUtil.generateNextId): a pool is
 * named by a class.
 */
public final class IdGeneratorPoolConfig {
    /** The pool of the element ids. */
    public static final Class<?> ID_ELEMENT = XmElementPO.class;

    private IdGeneratorPoolConfig() {
    }
}
