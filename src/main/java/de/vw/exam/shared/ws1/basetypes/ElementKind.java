/*
 * Enumerates the element kinds with ordinal values and literal names for the EMF Enumerator
 * interface, plus factories for sets of kinds. Most constants use the no-argument constructor, so
 * their literal equals their name; only the three subject kinds pass a two-letter code. get(int)
 * turns an ordinal back into a kind, while EnumeratorClass and getSingleton hand out EnumSet-based
 * sets.
 */
package de.vw.exam.shared.ws1.basetypes;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kinds of model elements. The value is what the database stores in the elementKind columns.
 * The literal is the constant's name, but for the subjects of rights: 'S' and then the kind that
 * the XmAuthUser table stores for a user ('U'), a group ('G') or a circle ('C').
 */
public enum ElementKind implements Enumerator {
    PACKAGE, LIBRARY, INTERFACE, IMPLEMENTATION_CLASS, ATTRIBUTE, ENUM_LITERAL, OPERATION_DECLARATION,
    OPERATION_IMPLEMENTATION, ARTIFICIAL_OPERATION, ARGUMENT, ARTIFICIAL_OPERATION_ARGUMENT, EVENT, EVENT_MAPPING,
    EVENT_STATUS_VARIABLE, VARIABLE_MAPPING, MAPPING_CLASS, MAPPING_VARIABLE, PARAMETER_CLASS, PARAMETER_GROUP,
    PARAMETER, PARAMETER_SET, PARAMETER_TABLE, TEST_CASE, ADMIN_CASE, LEGACY_TEST_CASE, LEGACY_ADMIN_CASE,
    TEST_SEQUENCE, TEST_ACTIVITY, TEST_LOGIC, SEQUENCE_DIAGRAM, ACTIVITY_DIAGRAM, TEST_COMPOSITION, TEST_GROUP,
    TEST_SUITE, TEST_CAMPAIGN, SYSTEM_CONFIGURATION, SYNCHRONIZATION_CONFIGURATION, TEST_SPEC_TOOL, RELATION_DIAGRAM,
    STEREOTYPE, TAG_DEFINITION, CLASSIFICATION_VALUE, CLASSIFICATION_CONSTRAINT, SHORT_NAME, SCRIPT, ATTACHMENT,
    LIB_MODULE, SELECTION_STATEMENT, GENERATOR_DIRECTIVE, PLACEHOLDER, RELEASE_BASELINE, BACKUP_BASELINE,
    /**
     * Inserting a constant anywhere but the end shifts the ordinal of every later kind, and the
     * ordinal is what getValue returns and get(int) reads.
     */
    DOMAIN_BASELINE, USER("SU"), USER_CIRCLE("SC"), USER_GROUP("SG"), MODEL_CONFIGURATION, RELEASE_CONFIGURATION, BRANCH,
    VERSION_CONFIG, VERSION_PICKER;

    /**
     * values() returns a new array on every call, so the array is taken once here for get(int).
     */
    private static final ElementKind[] VALUES_ARRAY = values();
    private final String literal;

    ElementKind() {
        this.literal = name();
    }

    ElementKind(String literal) {
        this.literal = literal;
    }

    /**
     * Declared after the constants because an enum's constants must come first; this is the only
     * instance, since EnumeratorClass has only a private constructor.
     */
    private static final EnumeratorClass ENUMERATOR_CLASS = new EnumeratorClass();

    /** Makes sets of element kinds. */
    public static final class EnumeratorClass {
        private EnumeratorClass() {
        }

        /** @return a new, empty set of element kinds */
        public Set<ElementKind> noneOf() {
            return EnumSet.noneOf(ElementKind.class);
        }
    }

    public static EnumeratorClass getEnumeratorClass() {
        return ENUMERATOR_CLASS;
    }

    /** @return the kind stored as the given value, or null for an unknown value */
    public static ElementKind get(int value) {
        // E.g. 0 gives PACKAGE; a negative value, or one at or past the number of constants, gives
        // null rather than an exception.
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    /** @return an unmodifiable set of this kind alone */
    public Set<ElementKind> getSingleton() {
        // Unlike the getSingleton of RelationKind, this set is wrapped as unmodifiable, so adding
        // to it throws.
        return Collections.unmodifiableSet(EnumSet.of(this));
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
        return literal;
    }
}
