package de.vw.exam.server.shared.common;

/**
 * Gives the full name of an element on demand, for messages; the name may be built only when it is
 * asked for.
 */
public interface IFullNameFetcher {
    /** The separator between the name parts of a full name, from the root down. */
    String SEPARATOR = ".";

    /** @return the full name */
    String fullName();
}
