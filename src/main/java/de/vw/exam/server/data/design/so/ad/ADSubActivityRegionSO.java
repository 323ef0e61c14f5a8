/*
 * Region kind that also contains one start node, where its flow begins.
 */
package de.vw.exam.server.data.design.so.ad;

/**
 * A region that forms an activity of its own; the root of an activity diagram is one.
 */
public interface ADSubActivityRegionSO extends ADRegionSO {

    ADStartNodeSO getStartNode();
}
