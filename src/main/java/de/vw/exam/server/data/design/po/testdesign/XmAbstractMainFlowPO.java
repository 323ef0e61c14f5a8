package de.vw.exam.server.data.design.po.testdesign;

import javax.persistence.MappedSuperclass;

/**
 * A flow that runs on its own (test sequence, test activity, test case, admin case), with the
 * duration it takes.
 */
@MappedSuperclass
public abstract class XmAbstractMainFlowPO extends XmAbstractFlowPO {
    private String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
