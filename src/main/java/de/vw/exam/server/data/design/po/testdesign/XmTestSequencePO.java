/*
 * Maps test sequence details to XmElmtTestSequence and marks each new instance as implemented by a
 * sequence diagram.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a test sequence version, which a sequence diagram implements.
 */
@Entity
@Table(name = "XmElmtTestSequence")
public class XmTestSequencePO extends XmAbstractMainFlowPO {

    /**
     * Sets the kind before anything else, so a new instance never holds an unset kind.
     */
    public XmTestSequencePO() {
        setImplementedAs(XmImplementedAsKind.SEQUENCE_DIAGRAM);
    }
}
