package de.vw.exam.server.data.design.po.devel;

/**
 * Base of the persistent generator objects that generators reserve for processing.
 */
public abstract class POImplBase {
}
