/*
 * Base for checks on one relation between model elements. doCheck first verifies that the
 * relation's endpoints exist and that the relation type allows their kinds, then calls the
 * subclass's checkSpecific. The shared ModelElement resolves ids, full names and outgoing
 * relations. fail turns an element id and a reason into a CheckFailedException carrying that
 * element's full name. Subclasses that forbid cycles call checkForCycle, which searches
 * breadth-first from the relation's target; the mode from setMode only affects the dead-link test.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.relation;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.checker.CheckMode;
import de.vw.exam.server.bo.modelling.modelapi.checker.po.AbstractPOChecker;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationEndpointUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractRelationChecker implements IRelationChecker {

    /**
     * Defaults to ALL. Here only ALL_DEAD_LINKS_ALLOWED changes behaviour, by tolerating a target
     * without a version.
     */
    private CheckMode mode = CheckMode.ALL;
    protected final ModelElement modelElement = new ModelElement();
    protected final XmElementRelationPO relation;

    public AbstractRelationChecker(XmElementRelationPO relation) {
        this.relation = relation;
    }

    @Override
    public void doCheck() throws CheckFailedException {
        // Endpoint validation throws on failure, so checkSpecific only runs for relations whose
        // endpoints passed.
        checkRelationHasValidParticipants();
        checkSpecific();
    }

    protected void checkRelationHasValidParticipants() throws CheckFailedException {
        IdRelation relationId = relation.getId();
        RelationKind relationType = relationId.getRelationType();
        Long fromId = IdUtilPO.fromAsPO(relationId);
        Long toId = IdUtilPO.toAsPO(relationId);

        IElement from = modelElement.getElementById(fromId, null, false);
        IElement to = modelElement.getElementById(toId, null, false);

        // A target without a version is a dead link. It is tolerated when dead links are allowed,
        // or when the relation kind is in the system-configuration or test-campaign refers-any
        // groups.
        if (CheckMode.ALL_DEAD_LINKS_ALLOWED != mode && !to.hasVersion()
                && !RelationKindUtil.SYSTEM_CONFIGURATION_SO_REFERS_ANY.contains(relationType)
                && !RelationKindUtil.TEST_CAMPAIGN_SO_REFERS_ANY.contains(relationType)) {
            fail(fromId, "Relation " + EnumPresentationUtil.getEnglishText(relationType)
                    + " refers non existing element with id " + IdUtil.asXML(toId));
        }

        final ElementKind fromKind = from.getElementKind();
        final ElementKind toKind = to.getElementKind();
        // Targets with a version are checked with the strict endpoint rule; versionless targets
        // are checked with the convertible rule.
        if (to.hasVersion() ? !RelationEndpointUtil.isAllowed(relationType, fromKind, toKind)
                : !RelationEndpointUtil.isAllowedConvertable(relationType, fromKind, toKind)) {
            failRelation(fromId, relationType, fromKind, toKind);
        }
    }

    protected abstract void checkSpecific() throws CheckFailedException;

    protected void fail(Long elementId, String reason) throws CheckFailedException {
        // The exception is keyed by the failing element's full name rather than its raw id.
        final String fullName = (String) modelElement.getFullname(elementId, new FullnameStringBuilder());
        throw new CheckFailedException(fullName, reason);
    }

    protected void failRelation(Long fromId, RelationKind relationType, ElementKind fromKind, ElementKind toKind)
            throws CheckFailedException {
        fail(fromId, "Relation " + EnumPresentationUtil.getEnglishText(relationType) + " not allowed from "
                + EnumPresentationUtil.getEnglishText(fromKind) + " to "
                + EnumPresentationUtil.getEnglishText(toKind));
    }

    protected String stringOf(IElementVersionPO po) {
        return AbstractPOChecker.makeStringOf(modelElement, po);
    }

    protected void checkForCycle() throws CheckFailedException {
        final IdRelation relationId = relation.getId();

        final RelationKind relationKind = relationId.getRelationType();
        final Long fromId = IdUtilPO.fromAsPO(relationId);
        final Long toId = IdUtilPO.toAsPO(relationId);

        // A cycle exists if the source can be reached from the target by following relations of
        // the same kind. For example, adding A→B while B→C→A exists yields {B, C, A}, which
        // contains A.
        final Set<Long> referencedIds = getReferencedIds(toId, relationKind);
        if (referencedIds.contains(fromId)) {
            fail(fromId, "Relation " + EnumPresentationUtil.getEnglishText(relationKind) + " has a cycle");
        }
    }

    private Set<Long> getReferencedIds(Long id, RelationKind relationKind) {
        // Breadth-first search: each round fetches outgoing relations of the current frontier and
        // keeps only unseen targets. The loop therefore ends once no new ids appear, even when the
        // graph already contains cycles.
        final Set<Long> visitedIds = new HashSet<Long>();
        Set<Long> newIds = new HashSet<Long>();
        newIds.add(id);
        while (!newIds.isEmpty()) {
            visitedIds.addAll(newIds);

            final List<XmElementRelationPO> outRelations = modelElement.findRelation(newIds, IdUtil.NULLID_PO,
                    relationKind);

            newIds = IdUtilPO.toAsPOSet1(outRelations);
            newIds.removeAll(visitedIds);
        }
        // The returned set includes the start id itself.
        return visitedIds;
    }

    @Override
    public void setMode(CheckMode mode) {
        this.mode = mode;
    }

}
