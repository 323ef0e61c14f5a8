/*
 * Answers whether a relation kind may join two element kinds by looking up two tables, FROM and
 * TO, that the static initializer fills once at class load. Each relation kind is registered
 * through put, which always writes both tables together, so a kind is either in both or in
 * neither. A kind never registered allows no endpoints at all. isAllowed checks the exact kinds,
 * while isAllowedConvertable widens each end to the kinds ElementKindUtil says it can be converted
 * to.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

import static de.vw.exam.shared.ws1.basetypes.ElementKind.*;

import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Which kinds of elements a relation of a kind may connect, read from its name: a
 * TEST_CAMPAIGN_CALLS_TEST_SUITE relation runs from a test campaign to a test suite, an
 * inheritance from an element to a parent of the same kind, a link to a placeholder from any
 * element to a placeholder.
 */
public final class RelationEndpointUtil {
    /**
     * Maps each registered relation kind to the unmodifiable set of kinds its source may have; TO
     * holds the target side under the same keys.
     */
    private static final Map<RelationKind, Set<ElementKind>> FROM = new EnumMap<>(RelationKind.class);
    private static final Map<RelationKind, Set<ElementKind>> TO = new EnumMap<>(RelationKind.class);

    static {
        // Shared sets from ElementKindUtil are only read here; put and union copy them, so the
        // tables never alias or change them.
        Set<ElementKind> any = ElementKindUtil.ELEMENT_ALL;
        Set<ElementKind> flows = ElementKindUtil.TEST_FLOW_KINDS;
        Set<ElementKind> operations = ElementKindUtil.ELEMENT_OPERATION_PERSISTENT;
        Set<ElementKind> pythonReferable = ElementKindUtil.PYTHON_BODY_MAY_REFERENCE;
        // Parameter holders are parameter sets, parameter tables and the abstract main flow kinds;
        // they are the source side of all three PARAM_TABLE relations below.
        Set<ElementKind> parameterHolders = union(EnumSet.of(PARAMETER_SET, PARAMETER_TABLE),
                ElementKindUtil.ABSTRACT_MAIN_FLOW_KINDS);

        // Inheritance joins two elements of one kind, so TEST_SUITE_INHERITANCE allows only
        // TEST_SUITE to TEST_SUITE.
        sameKind(RelationKind.IMPLEMENTATION_INHERITANCE, IMPLEMENTATION_CLASS);
        sameKind(RelationKind.INTERFACE_INHERITANCE, INTERFACE);
        sameKind(RelationKind.PARAMETER_CLASS_INHERITANCE, PARAMETER_CLASS);
        sameKind(RelationKind.PARAMETER_SET_INHERITANCE, PARAMETER_SET);
        sameKind(RelationKind.PARAMETER_TABLE_INHERITANCE, PARAMETER_TABLE);
        sameKind(RelationKind.MAPPING_CLASS_INHERITANCE, MAPPING_CLASS);
        sameKind(RelationKind.EVENT_INHERITANCE, EVENT);
        sameKind(RelationKind.CLASSIFICATION_VALUE_INHERITANCE, CLASSIFICATION_VALUE);
        sameKind(RelationKind.SYS_CONFIG_INHERITANCE, SYSTEM_CONFIGURATION);
        sameKind(RelationKind.SYNC_CONFIG_INHERITANCE, SYNCHRONIZATION_CONFIGURATION);
        sameKind(RelationKind.TEST_SUITE_INHERITANCE, TEST_SUITE);
        put(RelationKind.INTERFACE_IMPLEMENTATION, EnumSet.of(IMPLEMENTATION_CLASS), EnumSet.of(INTERFACE));

        put(RelationKind.ASSIGNED_STEREOTYPE, any, EnumSet.of(STEREOTYPE));
        put(RelationKind.ASSIGNED_TAG_DEFINITION, any, EnumSet.of(TAG_DEFINITION));
        put(RelationKind.TAG_DEFINITION_OF_STEREOTYPE, EnumSet.of(TAG_DEFINITION), EnumSet.of(STEREOTYPE));
        put(RelationKind.TAG_VALUE_REFERS, any, any);
        put(RelationKind.CLASSIFICATION_VALUE_OF_DIMENSION, EnumSet.of(CLASSIFICATION_VALUE), EnumSet.of(PARAMETER));

        Set<ElementKind> typed = EnumSet.of(ATTRIBUTE, PARAMETER, OPERATION_DECLARATION, OPERATION_IMPLEMENTATION);
        put(RelationKind.TYPE_IS_ENUM, typed, EnumSet.of(IMPLEMENTATION_CLASS));
        put(RelationKind.ATTRIBUTE_DEFAULT_VALUE_REFERS, EnumSet.of(ATTRIBUTE), EnumSet.of(ENUM_LITERAL));
        put(RelationKind.PARAMETER_DEFAULT_VALUE_REFERS, EnumSet.of(PARAMETER), EnumSet.of(ENUM_LITERAL));
        put(RelationKind.OPERATION_ARGUMENT_DEFAULT_VALUE_REFERS, operations, pythonReferable);

        // Operations and flows may both refer, and the targets add flows to what a Python body may
        // reference.
        put(RelationKind.OPERATION_REFERS, union(flows, operations), union(pythonReferable, flows));
        put(RelationKind.FLOW_CALLS_FLOW, flows, flows);
        put(RelationKind.FLOW_PARAMETERIZED_BY_PARAMETER_SET, flows, EnumSet.of(PARAMETER_SET));
        put(RelationKind.COMPOSITION_MENTIONS_TEST_FLOW, EnumSet.of(TEST_COMPOSITION), flows);
        put(RelationKind.COMPOSITION_USES_PARAMETER_SET, EnumSet.of(TEST_COMPOSITION), EnumSet.of(PARAMETER_SET));

        put(RelationKind.PARAM_TABLE_TO_PARAM, parameterHolders, EnumSet.of(PARAMETER));
        put(RelationKind.PARAM_TABLE_TO_PARAM_CONTAINER, parameterHolders, ElementKindUtil.PARAMETER_CONTAINER);
        put(RelationKind.PARAM_TABLE_VALUE_REFERS, parameterHolders,
                union(pythonReferable, EnumSet.of(CLASSIFICATION_VALUE)));

        put(RelationKind.EVENT_MAPPING_TO_EVENT, EnumSet.of(EVENT_MAPPING), EnumSet.of(EVENT));
        put(RelationKind.EVENT_MAPPING_TO_SHORT_NAME, EnumSet.of(EVENT_MAPPING), EnumSet.of(SHORT_NAME));
        put(RelationKind.VARIABLE_MAPPING_TO_CLASS, EnumSet.of(VARIABLE_MAPPING), EnumSet.of(MAPPING_CLASS));
        put(RelationKind.VARIABLE_MAPPING_TO_VARIABLE, EnumSet.of(VARIABLE_MAPPING), EnumSet.of(MAPPING_VARIABLE));
        put(RelationKind.VARIABLE_MAPPING_TO_SHORT_NAME, EnumSet.of(VARIABLE_MAPPING), EnumSet.of(SHORT_NAME));

        put(RelationKind.SYS_CONFIG_ASSIGNS_INTERFACE, EnumSet.of(SYSTEM_CONFIGURATION), EnumSet.of(INTERFACE));
        put(RelationKind.SYS_CONFIG_ASSIGNS_IMPLEMENTATION, EnumSet.of(SYSTEM_CONFIGURATION),
                EnumSet.of(IMPLEMENTATION_CLASS));
        put(RelationKind.SYNC_CONFIG_REFERS, EnumSet.of(SYNCHRONIZATION_CONFIGURATION),
                ElementKindUtil.ELEMENT_ALL_PERSISTENT);
        put(RelationKind.TEST_SPEC_TOOL_OF_SYNC_CONFIG, EnumSet.of(SYNCHRONIZATION_CONFIGURATION),
                EnumSet.of(TEST_SPEC_TOOL));
        put(RelationKind.PKG_SYNCCONTEXT_REFERS, ElementKindUtil.PACKAGE_VARIANTS,
                EnumSet.of(SYNCHRONIZATION_CONFIGURATION));
        put(RelationKind.RELATION_DIAGRAM_REFERS, EnumSet.of(RELATION_DIAGRAM), ElementKindUtil.ELEMENT_ALL_PERSISTENT);

        put(RelationKind.TEST_GROUP_CALLS_FLOW, EnumSet.of(TEST_GROUP), flows);
        put(RelationKind.TEST_GROUP_CALLS_TEST_GROUP, EnumSet.of(TEST_GROUP), EnumSet.of(TEST_GROUP));
        put(RelationKind.TEST_CAMPAIGN_CALLS_TEST_SUITE, EnumSet.of(TEST_CAMPAIGN), EnumSet.of(TEST_SUITE));
        put(RelationKind.TEST_CAMPAIGN_REFERS_SYSTEM_CONFIG, EnumSet.of(TEST_CAMPAIGN),
                EnumSet.of(SYSTEM_CONFIGURATION));
        put(RelationKind.TEST_CAMPAIGN_REFERS_VERSION_CONFIG, EnumSet.of(TEST_CAMPAIGN), EnumSet.of(VERSION_CONFIG));
        put(RelationKind.DOMAIN_TO_DOMAIN, ElementKindUtil.MODEL_DOMAINS, ElementKindUtil.MODEL_DOMAINS);

        // Placeholder links accept any element as source but only a PLACEHOLDER as target.
        put(RelationKind.TAG_VALUE_REFERS_PLACE_HOLDER, any, EnumSet.of(PLACEHOLDER));
        put(RelationKind.NAME_REFERS_PLACE_HOLDER, any, EnumSet.of(PLACEHOLDER));
        put(RelationKind.DESCRIPTION_REFERS_PLACE_HOLDER, any, EnumSet.of(PLACEHOLDER));
        put(RelationKind.DETAIL_REFERS_PLACE_HOLDER, any, EnumSet.of(PLACEHOLDER));
    }

    private RelationEndpointUtil() {
    }

    /** @return whether a relation of the kind may run from an element of one kind to one of the other */
    public static boolean isAllowed(RelationKind relationKind, ElementKind fromKind, ElementKind toKind) {
        // Both ends must match under the same relation kind, so TEST_CAMPAIGN_CALLS_TEST_SUITE
        // allows TEST_CAMPAIGN to TEST_SUITE but not the reverse. A null relation or end kind
        // gives false through contains.
        return contains(FROM, relationKind, fromKind) && contains(TO, relationKind, toKind);
    }

    /**
     * Like {@link #isAllowed}, for ends that may still be converted: an end also fits if a kind it
     * can be converted to fits, and an end of unknown kind (null, e.g. an element without a
     * version) fits any kind.
     */
    public static boolean isAllowedConvertable(RelationKind relationKind, ElementKind fromKind, ElementKind toKind) {
        return fitsConvertable(FROM, relationKind, fromKind) && fitsConvertable(TO, relationKind, toKind);
    }

    private static boolean fitsConvertable(Map<RelationKind, Set<ElementKind>> ends, RelationKind relationKind,
            ElementKind kind) {
        // An unregistered or null relation kind fails even for an unknown end, so a null kind
        // cannot make an unknown relation pass.
        if (relationKind == null || !ends.containsKey(relationKind)) {
            return false;
        }
        // An end of unknown kind fits any registered relation without consulting the table.
        if (kind == null) {
            return true;
        }
        // The end fits as soon as one convertible kind is in the set; whether the kind itself is
        // among them is up to ElementKindUtil.getConvertableKinds.
        for (ElementKind convertedKind : ElementKindUtil.getConvertableKinds(kind)) {
            if (contains(ends, relationKind, convertedKind)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(Map<RelationKind, Set<ElementKind>> ends, RelationKind relationKind,
            ElementKind kind) {
        // A null relation kind, an unregistered one or a null end kind all give false here,
        // without an exception.
        Set<ElementKind> kinds = relationKind == null ? null : ends.get(relationKind);
        return kinds != null && kind != null && kinds.contains(kind);
    }

    private static void sameKind(RelationKind relationKind, ElementKind kind) {
        put(relationKind, EnumSet.of(kind), EnumSet.of(kind));
    }

    private static void put(RelationKind relationKind, Set<ElementKind> from, Set<ElementKind> to) {
        // EnumSet.copyOf detaches the stored set from the argument, and the unmodifiable wrapper
        // keeps the stored set fixed. A second put for the same relation kind would replace the
        // first.
        FROM.put(relationKind, Collections.unmodifiableSet(EnumSet.copyOf(from)));
        TO.put(relationKind, Collections.unmodifiableSet(EnumSet.copyOf(to)));
    }

    private static Set<ElementKind> union(Set<ElementKind> first, Set<ElementKind> second) {
        // Copying first leaves both arguments untouched, which matters because they are often the
        // shared ElementKindUtil sets.
        EnumSet<ElementKind> result = EnumSet.copyOf(first);
        result.addAll(second);
        return result;
    }
}
