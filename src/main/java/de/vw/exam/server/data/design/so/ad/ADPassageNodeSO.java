package de.vw.exam.server.data.design.so.ad;

/**
 * A node that a region holds and that the flow passes through.
 */
public interface ADPassageNodeSO extends ADNodeSO {
}
