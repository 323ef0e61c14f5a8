/*
 * Lets ordering code read and set an object's sibling position.
 */
package de.vw.exam.server.data.design.po.types;

/**
 * A persistent object that has a place (ordinal) among its siblings.
 */
public interface IOrderedByOrdinal {
    int getOrdinal();

    void setOrdinal(int ordinal);
}
