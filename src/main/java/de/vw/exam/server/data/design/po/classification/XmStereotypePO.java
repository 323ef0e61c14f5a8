package de.vw.exam.server.data.design.po.classification;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a stereotype version: the element kinds it applies to, and whether the system owns it.
 */
@Entity
@Table(name = "XmElmtStereotype")
public class XmStereotypePO extends XmElementDetailPO {
    /** The names of the element kinds, separated by commas. */
    private String applicableTo;
    private boolean systemObject;

    public String getApplicableTo() {
        return applicableTo;
    }

    public void setApplicableTo(String applicableTo) {
        this.applicableTo = applicableTo;
    }

    public boolean isSystemObject() {
        return systemObject;
    }

    public void setSystemObject(boolean systemObject) {
        this.systemObject = systemObject;
    }
}
