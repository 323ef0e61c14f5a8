/*
 * Maps the five processing states to one-letter codes for the state columns and back through get.
 * Not every code is the first letter of its name: PROCESSED is stored as "D", while "P" stands for
 * PROCESSING.
 */
package de.vw.exam.server.data.design.po.types;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The processing state of a change log entry or a generator mission. The literal is the
 * one-letter code that the state columns hold.
 */
public enum XmProcessingState implements Enumerator {
    /** Waiting to be processed. */
    NEW("N"),
    /** Reserved by a generator and being processed. */
    PROCESSING("P"),
    /** Processed successfully. */
    PROCESSED("D"),
    /** Processing failed. */
    FAILED("F"),
    /** No longer to be processed, because a later request covers it. */
    OBSOLETE("O");

    /** All states, in the order of their values. */
    public static final List<XmProcessingState> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

    private final String literal;

    XmProcessingState(String literal) {
        this.literal = literal;
    }

    /** @return the state with the given one-letter code, or null for an unknown code */
    public static XmProcessingState get(String literal) {
        // Searches the public unmodifiable list; for example, "F" gives FAILED, and a null or
        // unknown code gives null.
        for (XmProcessingState state : VALUES) {
            if (state.literal.equals(literal)) {
                return state;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        // The value is the ordinal, not the one-letter literal that the columns hold.
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLiteral() {
        return literal;
    }
}
