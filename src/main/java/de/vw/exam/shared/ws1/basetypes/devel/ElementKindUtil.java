/*
 * Defines fixed groups of element kinds as static unmodifiable sets and answers two questions from
 * them: which kinds may directly contain a given kind, and which kinds it may be converted to.
 * Static fields are built in declaration order, so a set made with union, or reused under another
 * name, must come after its parts; several public names, such as ELEMENT_ALL_FOR_BROWSER and
 * DETAIL_KINDS, are the same set as ELEMENT_ALL_PERSISTENT. A static block fills the container map
 * once at class load, and the lookups only read it afterwards.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

import static de.vw.exam.shared.ws1.basetypes.ElementKind.*;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups of element kinds and the rules of which kind may be placed under which. All sets are
 * unmodifiable.
 */
public final class ElementKindUtil {
    /** Every kind, including the parts of elements that have no row of their own. */
    public static final Set<ElementKind> ELEMENT_ALL = freeze(EnumSet.allOf(ElementKind.class));

    /** The kinds that are stored as elements of their own, with versions. */
    public static final Set<ElementKind> ELEMENT_ALL_PERSISTENT = freeze(EnumSet.complementOf(EnumSet.of(
            ARTIFICIAL_OPERATION, ARGUMENT, ARTIFICIAL_OPERATION_ARGUMENT, SEQUENCE_DIAGRAM, ACTIVITY_DIAGRAM,
            RELEASE_BASELINE, BACKUP_BASELINE, DOMAIN_BASELINE, USER, USER_CIRCLE, USER_GROUP,
            MODEL_CONFIGURATION, RELEASE_CONFIGURATION, BRANCH, VERSION_CONFIG, VERSION_PICKER)));

    /** The persistent kinds that the model browser shows. */
    public static final Set<ElementKind> ELEMENT_ALL_FOR_BROWSER = ELEMENT_ALL_PERSISTENT;

    /** The persistent kinds that a search looks at. */
    public static final Set<ElementKind> ELEMENT_ALL_PERSISTENT_SEARCHABLE = ELEMENT_ALL_PERSISTENT;

    /** The persistent kinds, all of which have a detail row. */
    public static final Set<ElementKind> DETAIL_KINDS = ELEMENT_ALL_PERSISTENT;

    /** The model domains: top-level packages that own their elements. */
    public static final Set<ElementKind> MODEL_DOMAINS = freeze(EnumSet.of(LIBRARY, TEST_LOGIC));

    /** The package and the model domains, which count as packages. */
    public static final Set<ElementKind> PACKAGE_VARIANTS = freeze(EnumSet.of(PACKAGE, LIBRARY, TEST_LOGIC));

    /** The main flows that are test cases. */
    public static final Set<ElementKind> TEST_CASE_KINDS = freeze(EnumSet.of(TEST_CASE, LEGACY_TEST_CASE));

    /** The package variants and the test cases. */
    public static final Set<ElementKind> PACKAGE_VARIANTS_AND_TEST_CASE = freeze(union(PACKAGE_VARIANTS,
            TEST_CASE_KINDS));

    /** The main flows: test and admin cases, current and legacy. */
    public static final Set<ElementKind> ABSTRACT_MAIN_FLOW_KINDS = freeze(EnumSet.of(TEST_CASE, ADMIN_CASE,
            LEGACY_TEST_CASE, LEGACY_ADMIN_CASE));

    /** The legacy main flows, which hold their test composition as a child. */
    public static final Set<ElementKind> LEGACY_MAIN_FLOW_KINDS = freeze(EnumSet.of(LEGACY_TEST_CASE,
            LEGACY_ADMIN_CASE));

    /** All test flows: the main flows, test sequences and test activities. */
    public static final Set<ElementKind> TEST_FLOW_KINDS = freeze(union(ABSTRACT_MAIN_FLOW_KINDS,
            EnumSet.of(TEST_SEQUENCE, TEST_ACTIVITY)));

    /** The test compositions. */
    public static final Set<ElementKind> COMPOSITION_KINDS = freeze(EnumSet.of(TEST_COMPOSITION));

    /** What a test group may call: test flows and other test groups. */
    public static final Set<ElementKind> TEST_GROUP_CALLED = freeze(union(TEST_FLOW_KINDS, EnumSet.of(TEST_GROUP)));

    /** The elements whose content is held in a blob. */
    public static final Set<ElementKind> ATTACHMENT_KINDS = freeze(EnumSet.of(ATTACHMENT, SCRIPT, LIB_MODULE));

    /** The classes that own operations; either can be converted into the other. */
    public static final Set<ElementKind> ELEMENT_CLASS_WITH_OPERATION_PERSISTENT = freeze(EnumSet.of(INTERFACE,
            IMPLEMENTATION_CLASS));

    /** The kinds that a lifeline or another class reference may denote. */
    public static final Set<ElementKind> ELEMENT_REPRESENTING_A_CLASS = freeze(EnumSet.of(INTERFACE,
            IMPLEMENTATION_CLASS, PARAMETER_CLASS, MAPPING_CLASS));

    /** The operations that are stored as elements; either can be converted into the other. */
    public static final Set<ElementKind> ELEMENT_OPERATION_PERSISTENT = freeze(EnumSet.of(OPERATION_DECLARATION,
            OPERATION_IMPLEMENTATION));

    /** Everything that can be called: the stored operations and the artificial ones. */
    public static final Set<ElementKind> ELEMENT_OPERATION = freeze(union(ELEMENT_OPERATION_PERSISTENT,
            EnumSet.of(ARTIFICIAL_OPERATION)));

    /** The elements that bring artificial operations, such as getters and setters. */
    public static final Set<ElementKind> ELEMENT_WITH_ARTIFICIALOPERATION = freeze(EnumSet.of(ATTRIBUTE, PARAMETER,
            MAPPING_VARIABLE));

    /** The kinds that an implementation class may hold. */
    public static final Set<ElementKind> IMPLEMENTATION_CLASS_CHILDREN = freeze(EnumSet.of(ATTRIBUTE, ENUM_LITERAL,
            OPERATION_IMPLEMENTATION));

    /** The containers of parameters; either can be converted into the other. */
    public static final Set<ElementKind> PARAMETER_CONTAINER = freeze(EnumSet.of(PARAMETER_CLASS, PARAMETER_GROUP));

    /** The children that are kept in the order of their ordinal rather than by name. */
    public static final Set<ElementKind> ELEMENT_ORDERED_BY_ORDINAL = freeze(EnumSet.of(ATTRIBUTE, ENUM_LITERAL,
            PARAMETER, PARAMETER_GROUP, MAPPING_VARIABLE, EVENT_STATUS_VARIABLE));

    /** The kinds that may exist outside of any model domain. */
    public static final Set<ElementKind> ELEMENT_OUTSIDE_MODELDOMAINS = freeze(EnumSet.of(PACKAGE, LIBRARY,
            TEST_LOGIC, STEREOTYPE, TAG_DEFINITION, CLASSIFICATION_VALUE, CLASSIFICATION_CONSTRAINT, TEST_SPEC_TOOL));

    /** The elements whose detail may hold a serialized activity diagram. */
    public static final Set<ElementKind> ELEMENT_CONTAINING_SERIALIZED_ACTIVITYDIAGRAM = TEST_FLOW_KINDS;

    /** The elements whose detail may hold a serialized sequence diagram. */
    public static final Set<ElementKind> ELEMENT_CONTAINING_SERIALIZED_SEQUENCEDIAGRAM = freeze(union(TEST_FLOW_KINDS,
            EnumSet.of(OPERATION_IMPLEMENTATION)));

    /** The elements whose detail may hold a serialized activity or sequence diagram. */
    public static final Set<ElementKind> ELEMENT_CONTAINING_SERIALIZED_FLOWDIAGRAM = freeze(union(
            ELEMENT_CONTAINING_SERIALIZED_ACTIVITYDIAGRAM, ELEMENT_CONTAINING_SERIALIZED_SEQUENCEDIAGRAM));

    /** The elements whose detail holds a serialized parameter table. */
    public static final Set<ElementKind> ELEMENT_CONTAINING_SERIALIZED_PARAMETER_TABLE = freeze(EnumSet.of(
            PARAMETER_TABLE));

    /** What a link in the Python body of an operation may denote. */
    public static final Set<ElementKind> PYTHON_BODY_MAY_REFERENCE = freeze(EnumSet.of(ARGUMENT, INTERFACE,
            IMPLEMENTATION_CLASS, PARAMETER_CLASS, MAPPING_CLASS, ATTRIBUTE, ENUM_LITERAL, OPERATION_DECLARATION,
            OPERATION_IMPLEMENTATION, ARTIFICIAL_OPERATION, PARAMETER, PARAMETER_GROUP, PARAMETER_SET,
            MAPPING_VARIABLE, EVENT, EVENT_STATUS_VARIABLE, SHORT_NAME, PLACEHOLDER, SCRIPT, LIB_MODULE));

    /** What the values in a sequence diagram of an operation may denote. */
    public static final Set<ElementKind> SEQUENCE_DIAGRAM_MAY_REFERENCE = PYTHON_BODY_MAY_REFERENCE;

    /**
     * Keyed by the contained kind. After the static block, every kind in ELEMENT_ALL_PERSISTENT
     * has an entry and every other kind has none, so this match holds only while each new
     * persistent kind also gets an entry. The values are frozen sets, many shared by reference
     * with the public constants.
     */
    private static final Map<ElementKind, Set<ElementKind>> DIRECT_CONTAINERS = new EnumMap<>(ElementKind.class);

    /**
     * Groups are tried in list order and the first group that holds the kind wins; the groups
     * share no kind, so the order changes no result. TEST_SEQUENCE and TEST_ACTIVITY form a group
     * that has no public name.
     */
    private static final List<Set<ElementKind>> CONVERTIBLE_GROUPS = List.of(
            ELEMENT_CLASS_WITH_OPERATION_PERSISTENT, ELEMENT_OPERATION_PERSISTENT, PARAMETER_CONTAINER,
            freeze(EnumSet.of(TEST_SEQUENCE, TEST_ACTIVITY)), MODEL_DOMAINS);

    static {
        // Every kind that may sit directly in a package gets PACKAGE_VARIANTS, the same frozen set
        // shared by reference; because LIBRARY and TEST_LOGIC are in the list as well, they may be
        // placed under a package or under either model domain.
        for (ElementKind kind : EnumSet.of(PACKAGE, LIBRARY, TEST_LOGIC, INTERFACE, IMPLEMENTATION_CLASS, EVENT,
                EVENT_MAPPING, VARIABLE_MAPPING, MAPPING_CLASS, PARAMETER_CLASS, PARAMETER_SET, PARAMETER_TABLE,
                TEST_CASE, ADMIN_CASE, LEGACY_TEST_CASE, LEGACY_ADMIN_CASE, TEST_SEQUENCE, TEST_ACTIVITY, TEST_GROUP,
                TEST_SUITE, TEST_CAMPAIGN, SYSTEM_CONFIGURATION, SYNCHRONIZATION_CONFIGURATION, TEST_SPEC_TOOL,
                RELATION_DIAGRAM, STEREOTYPE, TAG_DEFINITION, CLASSIFICATION_VALUE, CLASSIFICATION_CONSTRAINT,
                SHORT_NAME, SCRIPT, ATTACHMENT, LIB_MODULE, SELECTION_STATEMENT, GENERATOR_DIRECTIVE, PLACEHOLDER)) {
            DIRECT_CONTAINERS.put(kind, PACKAGE_VARIANTS);
        }
        // Children of classes get a single fixed container kind; e.g. ATTRIBUTE maps to
        // {IMPLEMENTATION_CLASS} only, so this lookup admits no interface as the container of an
        // attribute, while an operation declaration is admitted only under an interface.
        DIRECT_CONTAINERS.put(ATTRIBUTE, freeze(EnumSet.of(IMPLEMENTATION_CLASS)));
        DIRECT_CONTAINERS.put(ENUM_LITERAL, freeze(EnumSet.of(IMPLEMENTATION_CLASS)));
        DIRECT_CONTAINERS.put(OPERATION_IMPLEMENTATION, freeze(EnumSet.of(IMPLEMENTATION_CLASS)));
        DIRECT_CONTAINERS.put(OPERATION_DECLARATION, freeze(EnumSet.of(INTERFACE)));
        DIRECT_CONTAINERS.put(EVENT_STATUS_VARIABLE, freeze(EnumSet.of(EVENT)));
        DIRECT_CONTAINERS.put(MAPPING_VARIABLE, freeze(EnumSet.of(MAPPING_CLASS)));
        // PARAMETER and PARAMETER_GROUP both map to PARAMETER_CONTAINER, so a parameter group may
        // hold another parameter group, and a parameter may sit under either container kind.
        DIRECT_CONTAINERS.put(PARAMETER, PARAMETER_CONTAINER);
        DIRECT_CONTAINERS.put(PARAMETER_GROUP, PARAMETER_CONTAINER);
        // A test composition may sit under any main flow, current or legacy, through
        // ABSTRACT_MAIN_FLOW_KINDS.
        DIRECT_CONTAINERS.put(TEST_COMPOSITION, ABSTRACT_MAIN_FLOW_KINDS);
    }

    private ElementKindUtil() {
    }

    /**
     * @return the kinds of the elements that may directly hold an element of the given kind, or
     *         null if no element may hold it
     */
    public static Set<ElementKind> getDirectContainerTypesPO(ElementKind kind) {
        // Returns the stored frozen set itself, so callers cannot change it; callers must handle
        // null, which comes for every kind without an entry, e.g. ARGUMENT or USER.
        return DIRECT_CONTAINERS.get(kind);
    }

    /**
     * @return the kinds that an element of the given kind may be converted to, the kind itself
     *         included
     */
    public static Set<ElementKind> getConvertableKinds(ElementKind kind) {
        // E.g. OPERATION_DECLARATION finds the operation group and gets {OPERATION_DECLARATION,
        // OPERATION_IMPLEMENTATION}; the group itself is returned and shared by all callers.
        for (Set<ElementKind> group : CONVERTIBLE_GROUPS) {
            if (group.contains(kind)) {
                return group;
            }
        }
        // A kind in no group may only stay what it is, so each call builds a new frozen singleton;
        // e.g. TEST_SUITE gives {TEST_SUITE}.
        return freeze(EnumSet.of(kind));
    }

    /**
     * Builds into a fresh EnumSet, so neither argument changes; the result stays modifiable until
     * the caller freezes it, which every caller here does.
     */
    private static Set<ElementKind> union(Set<ElementKind> first, Set<ElementKind> second) {
        // The first argument must not be empty: a frozen set is a wrapper rather than an EnumSet,
        // and EnumSet.copyOf then takes the element type from its elements. Every set passed here
        // has elements.
        EnumSet<ElementKind> result = EnumSet.copyOf(first);
        result.addAll(second);
        return result;
    }

    private static Set<ElementKind> freeze(Set<ElementKind> kinds) {
        // The wrapper is a view, not a copy, so iteration keeps the EnumSet's ordinal order; every
        // caller here passes a set that nothing else keeps, so nothing can change it after
        // wrapping.
        return Collections.unmodifiableSet(kinds);
    }
}
