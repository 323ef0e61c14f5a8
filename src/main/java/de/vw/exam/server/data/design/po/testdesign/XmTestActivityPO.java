/*
 * Maps test activity details to XmElmtTestActivity and marks each new instance as implemented by
 * an activity diagram.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test activity version, which an activity diagram implements.
 */
@Entity
@Table(name = "XmElmtTestActivity")
public class XmTestActivityPO extends XmAbstractMainFlowPO {

    /**
     * Sets the kind before anything else, so a new instance never holds an unset kind.
     */
    public XmTestActivityPO() {
        setImplementedAs(XmImplementedAsKind.ACTIVITY_DIAGRAM);
    }
}
