/*
 * Passage node kind that stores the id of the test flow it calls.
 */
package de.vw.exam.server.data.design.so.ad;

/**
 * A node that calls a test flow.
 */
public interface ADTestFlowNodeSO extends ADPassageNodeSO {

    String getTestFlowId();

    void setTestFlowId(String value);
}
