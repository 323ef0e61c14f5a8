/*
 * Holds fixed groups of relation kinds as unmodifiable static sets and two lookups from an element
 * kind to the relation kind its diagrams or body use. Each set is built once at class load from an
 * EnumSet and wrapped by freeze, so any add or remove on it throws UnsupportedOperationException.
 * REAL_RELATIONS reads REAL_ELEMENT_RELATIONS through union, so the static fields must stay in
 * this textual order. If REAL_RELATIONS came first, it would see null and class loading would
 * fail. The lookups return null for kinds that have no such relation, so callers must check the
 * result.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

import static de.vw.exam.shared.ws1.basetypes.RelationKind.*;

import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Groups of relation kinds: the kinds that the serialized objects of an element give rise to, the
 * kinds that link to placeholders, and the kinds that are stored as relations only. All sets are
 * unmodifiable.
 */
public final class RelationKindUtil {
    /** No kind. */
    public static final Set<RelationKind> NONE = freeze(EnumSet.noneOf(RelationKind.class));

    /** The inheritance kinds under which an element may have one parent at most. */
    public static final Set<RelationKind> SINGLE_INHERITANCE = freeze(EnumSet.of(IMPLEMENTATION_INHERITANCE,
            PARAMETER_CLASS_INHERITANCE, PARAMETER_SET_INHERITANCE, PARAMETER_TABLE_INHERITANCE,
            MAPPING_CLASS_INHERITANCE, EVENT_INHERITANCE, CLASSIFICATION_VALUE_INHERITANCE, SYS_CONFIG_INHERITANCE,
            SYNC_CONFIG_INHERITANCE, TEST_SUITE_INHERITANCE));

    /** The links to placeholders, from names, descriptions, details and tag values. */
    public static final Set<RelationKind> ANY_REFERS_PLACEHOLDER = freeze(EnumSet.of(NAME_REFERS_PLACE_HOLDER,
            DESCRIPTION_REFERS_PLACE_HOLDER, DETAIL_REFERS_PLACE_HOLDER, TAG_VALUE_REFERS_PLACE_HOLDER));

    /** What the Python body of an operation links to. */
    public static final Set<RelationKind> OPERATION_IMPLEMENTATION_REFERS_ANY = freeze(EnumSet.of(OPERATION_REFERS,
            DETAIL_REFERS_PLACE_HOLDER));

    /** What implementations (Python bodies, sequence and activity diagrams) refer to and call. */
    public static final Set<RelationKind> IMPLEMENTATION_REFERS_ANY = freeze(EnumSet.of(OPERATION_REFERS,
            FLOW_CALLS_FLOW, DETAIL_REFERS_PLACE_HOLDER));

    /** What the stereotype and tag assignments of an element refer to. */
    public static final Set<RelationKind> STEREOTYPE_ASSIGNMENT_REFERS_ANY = freeze(EnumSet.of(ASSIGNED_STEREOTYPE,
            ASSIGNED_TAG_DEFINITION, TAG_VALUE_REFERS, TAG_VALUE_REFERS_PLACE_HOLDER));

    /** What a test composition refers to. */
    public static final Set<RelationKind> COMPOSITION_SO_REFERS_ANY = freeze(EnumSet.of(
            COMPOSITION_MENTIONS_TEST_FLOW, COMPOSITION_USES_PARAMETER_SET));

    /** What a parameter set or parameter table refers to. */
    public static final Set<RelationKind> PARAMETER_SET_OR_TABLE_SO_REFERS_ANY = freeze(EnumSet.of(
            PARAM_TABLE_TO_PARAM, PARAM_TABLE_TO_PARAM_CONTAINER, PARAM_TABLE_VALUE_REFERS,
            DETAIL_REFERS_PLACE_HOLDER));

    /** What an event mapping refers to. */
    public static final Set<RelationKind> EVENT_MAPPING_SO_REFERS_ANY = freeze(EnumSet.of(EVENT_MAPPING_TO_EVENT,
            EVENT_MAPPING_TO_SHORT_NAME));

    /** What a variable mapping refers to. */
    public static final Set<RelationKind> VARIABLE_MAPPING_SO_REFERS_ANY = freeze(EnumSet.of(
            VARIABLE_MAPPING_TO_CLASS, VARIABLE_MAPPING_TO_VARIABLE, VARIABLE_MAPPING_TO_SHORT_NAME));

    /** What the assignments of a system configuration refer to. */
    public static final Set<RelationKind> SYSTEM_CONFIGURATION_SO_REFERS_ANY = freeze(EnumSet.of(
            SYS_CONFIG_ASSIGNS_INTERFACE, SYS_CONFIG_ASSIGNS_IMPLEMENTATION));

    /** What the suites of a test campaign refer to. */
    public static final Set<RelationKind> TEST_CAMPAIGN_SO_REFERS_ANY = freeze(EnumSet.of(
            TEST_CAMPAIGN_CALLS_TEST_SUITE, TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG, TEST_CAMPAIGN_REFERS_VERSION_CONFIG));

    /**
     * The relations between model elements that no serialized object or text holds: they are
     * stored as relations only, so copying and moving must carry them over themselves.
     */
    public static final Set<RelationKind> REAL_ELEMENT_RELATIONS = freeze(EnumSet.of(IMPLEMENTATION_INHERITANCE,
            INTERFACE_INHERITANCE, INTERFACE_IMPLEMENTATION, PARAMETER_CLASS_INHERITANCE, PARAMETER_SET_INHERITANCE,
            PARAMETER_TABLE_INHERITANCE, MAPPING_CLASS_INHERITANCE, EVENT_INHERITANCE,
            CLASSIFICATION_VALUE_INHERITANCE, SYS_CONFIG_INHERITANCE, SYNC_CONFIG_INHERITANCE, TEST_SUITE_INHERITANCE,
            TAG_DEFINITION_OF_STEREOTYPE, CLASSIFICATION_VALUE_OF_DIMENSION, TEST_SPEC_TOOL_OF_SYNC_CONFIG,
            FLOW_PARAMETERIZED_BY_PARAMETER_SET));

    /** The relations stored as relations only: those between elements and those between model domains. */
    public static final Set<RelationKind> REAL_RELATIONS = freeze(union(REAL_ELEMENT_RELATIONS,
            EnumSet.of(DOMAIN_TO_DOMAIN)));

    /**
     * The relations that group elements whose names must differ: tag definitions of a stereotype,
     * values of a classification dimension.
     */
    public static final Set<RelationKind> NAME_BLOCKING_RELATIONS = freeze(EnumSet.of(TAG_DEFINITION_OF_STEREOTYPE,
            CLASSIFICATION_VALUE_OF_DIMENSION));

    /**
     * The relations to what an element depends on, all but those to model domains and version
     * configurations, which are no model elements of their own.
     */
    public static final Set<RelationKind> ALL_DEPENDENCY_RELEVANT_KINDS = freeze(EnumSet.complementOf(EnumSet.of(
            DOMAIN_TO_DOMAIN, TEST_CAMPAIGN_REFERS_VERSION_CONFIG)));

    /**
     * Only static members are offered, so no instance is ever created.
     */
    private RelationKindUtil() {
    }

    /**
     * @return the kind of the relations by which the diagrams or body of an element of the given
     *         kind refer to operations, classes and other elements, or null if it has none
     */
    public static RelationKind getRefersToKind(ElementKind kind) {
        // A kind in either group gets the same answer, so the order of the two checks does not
        // change the result.
        if (ElementKindUtil.TEST_FLOW_KINDS.contains(kind) || ElementKindUtil.ELEMENT_OPERATION_PERSISTENT.contains(kind)) {
            return OPERATION_REFERS;
        }
        // Callers receive null for every other kind and must test for it before using the kind to
        // find or build relations.
        return null;
    }

    /**
     * @return the kind of the relations by which an element of the given kind calls test flows, or
     *         null if it calls none
     */
    public static RelationKind getCallsFlowKind(ElementKind kind) {
        // Test flow kinds are checked first, so a kind in TEST_FLOW_KINDS gets FLOW_CALLS_FLOW
        // even if it is also TEST_GROUP.
        if (ElementKindUtil.TEST_FLOW_KINDS.contains(kind)) {
            return FLOW_CALLS_FLOW;
        }
        // A test group's calls use their own kind, TEST_GROUP_CALLS_FLOW, so they stay apart from
        // flow-to-flow calls.
        if (kind == ElementKind.TEST_GROUP) {
            return TEST_GROUP_CALLS_FLOW;
        }
        // Operations and all other non-flow kinds call no flows in this scheme.
        return null;
    }

    /**
     * Builds a new set holding the kinds of both arguments and leaves both arguments unchanged.
     */
    private static Set<RelationKind> union(Set<RelationKind> first, Set<RelationKind> second) {
        // The first argument here is a frozen wrapper, not an EnumSet, so copyOf needs it to be
        // non-empty. Passing NONE as first would throw IllegalArgumentException;
        // REAL_ELEMENT_RELATIONS is non-empty, so the current call works.
        EnumSet<RelationKind> result = EnumSet.copyOf(first);
        // Kinds present in both sets are kept once: the union of {A, B} and {B, C} is {A, B, C}.
        result.addAll(second);
        // The result is still modifiable; the only caller passes it straight to freeze.
        return result;
    }

    /**
     * Every caller passes a freshly built set that nothing else references, so the read-only view
     * is the only way to reach it and the constant never changes. Iteration follows the enum's
     * declaration order because the backing set is an EnumSet.
     */
    private static Set<RelationKind> freeze(Set<RelationKind> kinds) {
        return Collections.unmodifiableSet(kinds);
    }
}
