/*
 * Maps enumeration literal details to XmElmtEnumLiteral, with a single string value column tagged
 * by a ChangedFeature id.
 */
package de.vw.exam.server.data.design.po.testlibrary;

import de.vw.exam.server.data.design.po.structure.ChangedFeature;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of an enumeration literal version: its value.
 */
@Entity
@Table(name = "XmElmtEnumLiteral")
@ChangedFeature(field = "value", ids = 5)
public class XmEnumLiteralPO extends XmElementDetailPO {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
