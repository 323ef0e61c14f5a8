/*
 * Chooses the relation checker by relation kind. The listed inheritance kinds share
 * InheritanceRelationChecker, and sync-config inheritance gets its tool-aware subclass. Several
 * other kinds have dedicated checkers, and every remaining kind falls back to
 * CommonRelationChecker, which runs only the base endpoint checks. The old element and relation
 * collections and the new relations are passed only to checkers whose constructors take them.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Collection;

public final class RelationCheckerFactory {

    /**
     * Not instantiable; only the static factory method is meant to be called.
     */
    private RelationCheckerFactory() {
    }

    public static IRelationChecker getRelationChecker(XmElementRelationPO relation, Collection<Long> oldElements,
            Collection<XmElementRelationPO> newRelations, Collection<IdRelation> oldRelations) {

        final IdRelation id = relation.getId();
        RelationKind relationType = id.getRelationType();
        switch (relationType) {
            case CLASSIFICATION_VALUE_INHERITANCE:
            case EVENT_INHERITANCE:
            case IMPLEMENTATION_INHERITANCE:
            case INTERFACE_INHERITANCE:
            case MAPPING_CLASS_INHERITANCE:
            case PARAMETER_CLASS_INHERITANCE:
            case PARAMETER_SET_INHERITANCE:
            case PARAMETER_TABLE_INHERITANCE:
            case SYS_CONFIG_INHERITANCE:
            case TEST_SUITE_INHERITANCE:
                return new InheritanceRelationChecker(relation, oldElements, oldRelations);
            // Sync-config inheritance also receives the new relations, so tool assignments among
            // them are found before the model is queried.
            case SYNC_CONFIG_INHERITANCE:
                return new SyncConfigToolInheritanceRelationChecker(relation, oldElements, newRelations, oldRelations);
            case ASSIGNED_STEREOTYPE:
                return new AssignedStereotypeRelationChecker(relation);
            case FLOW_CALLS_FLOW:
                return new FlowCallsFlowRelationChecker(relation);
            case TAG_DEFINITION_OF_STEREOTYPE:
                return new TagDefinitionOfStereotypeRelationChecker(relation, oldElements, oldRelations);
            case TEST_GROUP_CALLS_TEST_GROUP:
                return new TestGroupCallsTestGroupRelationChecker(relation);
            case DOMAIN_TO_DOMAIN:
                return new DomainRelationChecker(relation);
            case TEST_CAMPAIGN_REFERS_VERSION_CONFIG:
                return new TestCampaignToVersionConfigChecker(relation);
            default:
                return new CommonRelationChecker(relation);
        }
    }

}
