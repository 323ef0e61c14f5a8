/*
 * Enumerates relation kinds whose only data is their position: the value is the ordinal and the
 * literal is the name, so there are no codes to keep in step. get(int) maps a stored value back to
 * a kind, and getSingleton returns a fresh EnumSet that a caller may extend into a larger set.
 */
package de.vw.exam.shared.ws1.basetypes;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kinds of relations between model elements. The value is what the database stores in the
 * relationType columns; it must fit in a short. DOMAIN_TO_DOMAIN is 4, as the version code queries
 * it.
 */
public enum RelationKind implements Enumerator {
    /**
     * The order fixes every value: IMPLEMENTATION_INHERITANCE is 0, and DOMAIN_TO_DOMAIN, fifth in
     * the list, is 4. A constant added anywhere but the end changes the values of the constants
     * after it.
     */
    IMPLEMENTATION_INHERITANCE, INTERFACE_INHERITANCE, INTERFACE_IMPLEMENTATION, PARAMETER_CLASS_INHERITANCE,
    DOMAIN_TO_DOMAIN, PARAMETER_SET_INHERITANCE, PARAMETER_TABLE_INHERITANCE, MAPPING_CLASS_INHERITANCE,
    EVENT_INHERITANCE, CLASSIFICATION_VALUE_INHERITANCE, SYS_CONFIG_INHERITANCE, SYNC_CONFIG_INHERITANCE,
    TEST_SUITE_INHERITANCE, ASSIGNED_STEREOTYPE, ASSIGNED_TAG_DEFINITION, TAG_DEFINITION_OF_STEREOTYPE,
    TAG_VALUE_REFERS, TAG_VALUE_REFERS_PLACE_HOLDER, CLASSIFICATION_VALUE_OF_DIMENSION, TYPE_IS_ENUM,
    ATTRIBUTE_DEFAULT_VALUE_REFERS, OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS, PARAMETER_DEFAULT_VALUE_REFERS,
    OPERATION_REFERS, FLOW_CALLS_FLOW, FLOW_PARAMETERIZED_BY_PARAMETER_SET, COMPOSITION_MENTIONS_TEST_FLOW,
    COMPOSITION_USES_PARAMETER_SET, PARAM_TABLE_TO_PARAM, PARAM_TABLE_TO_PARAM_CONTAINER,
    PARAM_TABLE_VALUE_REFERS, EVENT_MAPPING_TO_EVENT, EVENT_MAPPING_TO_SHORT_NAME, VARIABLE_MAPPING_TO_CLASS,
    VARIABLE_MAPPING_TO_VARIABLE, VARIABLE_MAPPING_TO_SHORT_NAME, SYS_CONFIG_ASSIGNS_INTERFACE,
    SYS_CONFIG_ASSIGNS_IMPLEMENTATION, SYNC_CONFIG_REFERS, TEST_SPEC_TOOL_OF_SYNC_CONFIG,
    PKG_SYNCCONTEXT_REFERS, RELATION_DIAGRAM_REFERS, TEST_GROUP_CALLS_FLOW, TEST_GROUP_CALLS_TEST_GROUP,
    TEST_CAMPAIGN_CALLS_TEST_SUITE, TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG, TEST_CAMPAIGN_REFERS_VERSION_CONFIG,
    NAME_REFERS_PLACE_HOLDER, DESCRIPTION_REFERS_PLACE_HOLDER, DETAIL_REFERS_PLACE_HOLDER;

    /**
     * One cached copy of values() serves get(int), which would otherwise allocate an array on
     * every call.
     */
    private static final RelationKind[] VALUES_ARRAY = values();

    /** @return the kind stored as the given value, or null for an unknown value */
    public static RelationKind get(int value) {
        return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
    }

    /** @return a new modifiable set that holds only this kind */
    public Set<RelationKind> getSingleton() {
        // Each call builds a new EnumSet, so a caller may add kinds to it without affecting any
        // other call.
        return EnumSet.of(this);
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
        // The literal is the name, unlike the enums here that store letter codes.
        return name();
    }
}
