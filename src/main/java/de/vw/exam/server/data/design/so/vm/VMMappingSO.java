/*
 * Backed by three string features registered in VmMeta: "attrId" and the two alternatives
 * "shortNameId" and "shortNameString", each reached through its own getter and setter.
 */
package de.vw.exam.server.data.design.so.vm;

import org.eclipse.emf.ecore.EObject;

/**
 * The short name of one mapping variable: a short name element or a plain text.
 */
public interface VMMappingSO extends EObject {

    String getAttrId();

    void setAttrId(String value);

    String getShortNameId();

    void setShortNameId(String value);

    String getShortNameString();

    void setShortNameString(String value);
}
