/*
 * Records the elements that a relationship diagram's nodes point at, then writes the diagram onto
 * an XmElementDetailPO. Exactly one relation kind and one element kind apply, and each is returned
 * as a singleton set.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.rd.RDAbstractNodeSO;
import de.vw.exam.server.data.design.so.rd.RDNodeSO;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

import java.util.Set;

public class SaveRelationDiagramSOExecutor extends SaveSOExecutor<RDRelationshipDiagramSO> {

	public SaveRelationDiagramSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		return RelationKind.RELATION_DIAGRAM_REFERS.getSingleton();
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		return ElementKind.RELATION_DIAGRAM.getSingleton();
	}

	@Override
	public void collectRequiredRelations(RDRelationshipDiagramSO so, SaveExecutorData seData, RelatedPOs relatedPOs) {
		for (RDAbstractNodeSO nodeSO : so.getNodes()) {
			// Only concrete RDNodeSO nodes carry a reference, and any other RDAbstractNodeSO
			// subtype is skipped, so a diagram without such nodes records no relations.
			if (nodeSO instanceof RDNodeSO) {
				relatedPOs.addTOId(RelationKind.RELATION_DIAGRAM_REFERS, ((RDNodeSO) nodeSO).getRef());
			}
		}
	}

	@Override
	public void setSO(IFullNameFetcher fullName, IElementVersionPO po, RDRelationshipDiagramSO so) {
		// doSave calls this after collectRequiredRelations, and the cast requires an
		// XmElementDetailPO.
		SOGetterSetter.setRelationshipDiagramSO(fullName, (XmElementDetailPO) po, so);
	}
}
