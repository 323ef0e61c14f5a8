package de.vw.exam.server.data.design.fullname;

/**
 * Collects the name parts of a full name, from the element up to the root, and builds the full
 * name from them.
 *
 * @param <T> the form of the full name
 */
public interface IFullnameBuilder<T> {
    /**
     * Adds the name part of the next element up (the parts are added from the element towards the
     * root).
     */
    void addNamePart(String namePart);

    /**
     * @return the full name of the parts added so far; the builder is empty again afterwards
     */
    T getObject();
}
