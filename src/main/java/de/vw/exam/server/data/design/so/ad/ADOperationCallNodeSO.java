/*
 * Passage node that names the called operation by a class id and an operation id, both editable
 * strings, and keeps its argument values in an editable list.
 */
package de.vw.exam.server.data.design.so.ad;

import org.eclipse.emf.common.util.EList;

/**
 * A node that calls an operation of a class, with its argument values.
 */
public interface ADOperationCallNodeSO extends ADPassageNodeSO {

    String getClazzId();

    void setClazzId(String value);

    String getOperationId();

    void setOperationId(String value);

    EList<ADArgumentValueSO> getArgumentValues();
}
