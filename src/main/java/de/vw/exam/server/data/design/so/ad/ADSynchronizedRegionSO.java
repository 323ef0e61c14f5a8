/*
 * Region kind whose nodes run synchronized and which contains one start node.
 */
package de.vw.exam.server.data.design.so.ad;

/**
 * A region whose nodes run synchronized.
 */
public interface ADSynchronizedRegionSO extends ADRegionSO {

    ADStartNodeSO getStartNode();
}
