/*
 * A region that also exposes its own start node.
 */
package de.vw.exam.server.data.design.so.ad;

/**
 * A region whose nodes run in parallel between a fork and a join.
 */
public interface ADJoinForkRegionSO extends ADRegionSO {

    ADStartNodeSO getStartNode();
}
