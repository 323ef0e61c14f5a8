package de.vw.exam.server.data.design.so.ad;

/**
 * The node where the flow of a region starts.
 */
public interface ADStartNodeSO extends ADAbstractNodeSO {
}
