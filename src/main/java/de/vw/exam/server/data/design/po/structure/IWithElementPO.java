/*
 * One accessor for code that needs only the element of a persistent row, whatever the row's kind.
 */
package de.vw.exam.server.data.design.po.structure;

/**
 * A persistent object that belongs to an element.
 */
public interface IWithElementPO {
    XmElementPO getElement();
}
