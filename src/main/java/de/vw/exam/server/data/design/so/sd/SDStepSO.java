/*
 * Declares what every step has: a local id, a step text, and the two boolean attributes
 * commentedOut and documentStepInReport. createNextLocalId reads the local id to keep new ids
 * above the ones already used.
 */
package de.vw.exam.server.data.design.so.sd;

import org.eclipse.emf.ecore.EObject;

/**
 * A step of a sequence diagram.
 */
public interface SDStepSO extends EObject {

    String getLocalId();

    void setLocalId(String value);

    String getStepText();

    void setStepText(String value);

    boolean isCommentedOut();

    void setCommentedOut(boolean value);

    boolean isDocumentStepInReport();

    void setDocumentStepInReport(boolean value);
}
