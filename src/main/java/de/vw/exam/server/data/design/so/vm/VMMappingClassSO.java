/*
 * The single string feature "clazzId", registered in VmMeta, is read and written by getClazzId and
 * setClazzId.
 */
package de.vw.exam.server.data.design.so.vm;

import org.eclipse.emf.ecore.EObject;

/**
 * A mapping class that a variable mapping uses.
 */
public interface VMMappingClassSO extends EObject {

    String getClazzId();

    void setClazzId(String value);
}
