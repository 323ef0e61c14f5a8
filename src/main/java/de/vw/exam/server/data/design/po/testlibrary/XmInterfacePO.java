/*
 * Persists the interface group of an interface version in a table of its own, adding one text
 * field, with its getter and setter, to the inherited element detail.
 */
package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an interface version: the group it is shown in.
 */
@Entity
@Table(name = "XmElmtInterface")
public class XmInterfacePO extends XmElementDetailPO {
    private String interfaceGroup;

    public String getInterfaceGroup() {
        return interfaceGroup;
    }

    public void setInterfaceGroup(String interfaceGroup) {
        this.interfaceGroup = interfaceGroup;
    }
}
