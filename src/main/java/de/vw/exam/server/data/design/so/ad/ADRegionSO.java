/*
 * Region node whose live passage-node list holds its child nodes, which may themselves be regions.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.common.util.EList;

/**
 * A node that holds further nodes.
 */
public interface ADRegionSO extends ADPassageNodeSO {

    EList<ADPassageNodeSO> getPassageNodes();
}
