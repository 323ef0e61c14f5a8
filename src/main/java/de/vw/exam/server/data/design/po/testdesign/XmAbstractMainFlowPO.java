/*
 * Adds a duration string to the flow columns and tags implementedAs, implementationSerialized and
 * duration with ChangedFeature ids, so every main flow detail inherits both the column and the
 * tags.
 */
package de.vw.exam.server.data.design.po.testdesign;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;

import javax.persistence.MappedSuperclass;

/**
 * A flow that runs on its own (test sequence, test activity, test case, admin case), with the
 * duration it takes.
 */
@MappedSuperclass
@ChangedFeature(field = "implementedAs", ids = 5)
@ChangedFeature(field = "implementationSerialized", ids = 5)
@ChangedFeature(field = "duration", ids = 11)
public abstract class XmAbstractMainFlowPO extends XmAbstractFlowPO {
    private String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
