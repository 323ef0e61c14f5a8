/*
 * Declares the loop step, whose list expression is read and replaced as plain text.
 */
package de.vw.exam.server.data.design.so.sd;

/**
 * A loop over the elements of a list expression (a text that may hold links).
 */
public interface SDForSO extends SDContainerStepSO {

    String getListExpression();

    void setListExpression(String value);
}
