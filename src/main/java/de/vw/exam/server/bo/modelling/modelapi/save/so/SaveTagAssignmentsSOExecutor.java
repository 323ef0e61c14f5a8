/*
 * Records the stereotypes, tag definitions and linked elements referenced by an element's tag
 * assignments, then hands the assignments to SOGetterSetter. Among the executors here, it is the
 * only one that returns false from writesToDetailPO, and it applies to every element kind.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;
import de.vw.exam.server.data.design.so.tag.TagStereotypeAssignmentSO;
import de.vw.exam.server.data.design.so.tag.TagValueSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.List;
import java.util.Set;

public class SaveTagAssignmentsSOExecutor extends SaveSOExecutor<TagAssignmentsSO> {

	public SaveTagAssignmentsSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		return RelationKindUtil.STEREOTYPE_ASSIGNMENT_REFERS_ANY;
	}

	@Override
	public boolean writesToDetailPO() {
		// This overrides the base default of true. Under the base contract, the assignments are
		// then kept as database relations rather than serialized at the element.
		return false;
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		return ElementKindUtil.ELEMENT_ALL;
	}

	@Override
	public void collectRequiredRelations(TagAssignmentsSO so, SaveExecutorData seData, RelatedPOs relatedPOs) {
		for (TagStereotypeAssignmentSO ass : so.getAssignedStereotypes()) {
			relatedPOs.addTOId(RelationKind.ASSIGNED_STEREOTYPE, ass.getStereoId());
			// For each stereotype, every tag value adds its tag definition and then the links
			// found in its value text, converted to PO ids.
			for (TagValueSO tv : ass.getTagValues()) {
				relatedPOs.addTOId(RelationKind.ASSIGNED_TAG_DEFINITION, tv.getTagDefId());
				List<String> referencedIds = TextWithLinksUtil.getReferences(tv.getValue());
				for (String id : referencedIds) {
					Long elementId = IdUtil.asPO(id);
					// Placeholder ids go under TAG_VALUE_REFERS_PLACE_HOLDER and all others under
					// TAG_VALUE_REFERS, the same split used for parameter table values.
					if (seData.isPlaceholderId(elementId)) {
						relatedPOs.addPOId(RelationKind.TAG_VALUE_REFERS_PLACE_HOLDER, elementId);
					} else {
						relatedPOs.addPOId(RelationKind.TAG_VALUE_REFERS, elementId);
					}
				}
			}
		}
	}

	@Override
	public void setSO(IFullNameFetcher fullName, IElementVersionPO po, TagAssignmentsSO so) {
		// Unlike the other executors, this passes po on without casting it to XmElementDetailPO.
		SOGetterSetter.setTagAssignmentSO(fullName, po, so);
	}
}
