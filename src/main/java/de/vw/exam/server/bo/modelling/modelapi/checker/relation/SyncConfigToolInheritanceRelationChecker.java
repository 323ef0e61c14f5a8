/*
 * Extends the inheritance checks for sync-config inheritance. After the inherited checks, it
 * requires the parent and child configurations to be assigned the same test-spec tool. Each
 * configuration's tool is looked up first among the new relations of the
 * test-spec-tool-of-sync-config kind, then among relations already in the model.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IWithElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class SyncConfigToolInheritanceRelationChecker extends InheritanceRelationChecker {

    private Collection<XmElementRelationPO> newRelations;

    public SyncConfigToolInheritanceRelationChecker(XmElementRelationPO relation, Collection<Long> oldElements,
            Collection<XmElementRelationPO> newRelations, Collection<IdRelation> oldRelations) {
        super(relation, oldElements, oldRelations);
        this.newRelations = newRelations;
    }

    @Override
    protected void checkSpecific() throws CheckFailedException {
        super.checkSpecific();
        checkConfigToolAssignmentCorrect();
    }

    private void checkConfigToolAssignmentCorrect() {
        // The relation's target is the parent configuration, and its source is the child.
        Long parentToolId = getToolId(IdUtilPO.toAsPO(relation));
        Long fromId = IdUtilPO.fromAsPO(relation);
        Long childToolId = getToolId(fromId);

        // A configuration with no tool resolves to NULLID_PO. Two tool-less configurations
        // therefore compare equal and pass, while a tool-less one paired with one that has a tool
        // fails.
        if (!parentToolId.equals(childToolId)) {
            String parent = IdUtil.asXML(parentToolId);
            fail(fromId, "Inheritance invalid, because parent and child are using different TestSpecTools."
                    + " Parent-Tool: " + parent + ", Child-Tool: " + IdUtil.asXML(childToolId));
        }
    }

    private Long getToolId(final Long configId) {
        Long toolId = null;
        // The first matching new relation wins; the model is consulted only when none matches.
        for (XmElementRelationPO newRelation : newRelations) {
            if (RelationKind.TEST_SPEC_TOOL_OF_SYNC_CONFIG.equals(newRelation.getId().getRelationType())) {
                if (configId.equals(IdUtilPO.fromAsPO(newRelation))) {
                    toolId = IdUtilPO.toAsPO(newRelation);
                    break;
                }
            }
        }
        if (toolId == null) {
            Map<Long, XmElementVersionPO> tools = modelElement.findElementVersionRelatedFrom(Arrays.asList(configId),
                    RelationKind.TEST_SPEC_TOOL_OF_SYNC_CONFIG, ElementKind.TEST_SPEC_TOOL);
            // When several tools are related, the first value in the map's iteration order is
            // taken.
            if (!tools.isEmpty()) {
                toolId = IdUtilPO.asPO((IWithElementPO) tools.values().iterator().next());
            }
        }
        // Never returns null, so the caller's equals comparison always has a non-null receiver.
        return toolId == null ? IdUtil.NULLID_PO : toolId;
    }

}
