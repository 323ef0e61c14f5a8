/*
 * Encodes the four implementation kinds as ordinals for the implementedAs columns and decodes them
 * with a bounds-checked lookup.
 */
package de.vw.exam.server.data.design.po.types;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How a flow is implemented; the value is what the implementedAs columns hold.
 */
public enum XmImplementedAsKind implements Enumerator {
    NOT_IMPLEMENTED_HERE, SEQUENCE_DIAGRAM, ACTIVITY_DIAGRAM, PYTHON_BODY;

    private static final XmImplementedAsKind[] VALUES_ARRAY = values();

    /** @return the kind stored as the value, or null for an unknown value */
    public static XmImplementedAsKind get(int value) {
        // Values 0 to 3 map in declaration order, so 3 gives PYTHON_BODY; any other value gives
        // null.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    @Override
    public int getValue() {
        return ordinal();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLiteral() {
        return name();
    }
}
