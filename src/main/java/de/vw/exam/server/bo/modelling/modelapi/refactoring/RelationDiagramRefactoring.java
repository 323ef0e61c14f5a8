/*
 * Removes every node that refers to a given element from a relationship diagram, unlinking its
 * edges from the neighbouring nodes first. The diagram SO comes from getSO, which reuses the copy
 * already registered in the shared SaveContext. Otherwise getSO loads it from the element detail
 * and registers it as modified data, so the removal is saved with the rest of the change.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.rd.RDEdgeSO;
import de.vw.exam.server.data.design.so.rd.RDNodeSO;
import de.vw.exam.server.data.design.so.rd.RDRelationshipDiagramSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

public class RelationDiagramRefactoring {
	private final IModelElement modelElement;
	private final SaveContext ctx;

	public RelationDiagramRefactoring(IModelElement modelElement, SaveContext ctx) {
		this.modelElement = modelElement;
		this.ctx = ctx;
	}

	public void removeFromDiagram(IFullNameFetcher fullName, IElementVersionPO diagram, String elementXmlId) {
		RDRelationshipDiagramSO rd = getSO(fullName, diagram);
		for (Iterator<RDNodeSO> it=rd.getNodes().iterator();it.hasNext();){
			RDNodeSO node = it.next();
			// node.getRef() must be non-null; nodes match by exact id string, and every match is
			// removed, not only the first.
			if (!node.getRef().equals(elementXmlId)){
				// not the node to remove
				continue;
			}
			// detach all edges from both of their nodes
			while (node.getInEdges().size()>0){
				// Taking the first edge and removing it from both ends on each pass avoids
				// iterating a list while it shrinks; the loop ends when no edges remain.
				RDEdgeSO edge = (RDEdgeSO) node.getInEdges().get(0);
				edge.getFromNode().getOutEdges().remove(edge);
				node.getInEdges().remove(edge);
			}
			while (node.getOutEdges().size()>0){
				RDEdgeSO edge = (RDEdgeSO) node.getOutEdges().get(0);
				edge.getToNode().getInEdges().remove(edge);
				node.getOutEdges().remove(edge);
			}
			// Removing through the iterator drops the node while the scan over the node list is
			// still running.
			it.remove();
		}
	}

	private RDRelationshipDiagramSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
		Long id = IdUtilPO.asPO(element);
		RDRelationshipDiagramSO rd = (RDRelationshipDiagramSO) ctx.getSO(RDRelationshipDiagramSO.class, id);
		if (rd == null) {
			XmElementDetailPO detail;
			if (element instanceof XmElementDetailPO) {
				detail = (XmElementDetailPO) element;
			} else {
				detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element), element.getElementKind());
			}
			rd = SOGetterSetter.getRelationshipDiagramSO(fullName, detail);
			ModifySOData<RDRelationshipDiagramSO> msod = new ModifySOData<RDRelationshipDiagramSO>(id, rd, detail.getLockv2());
			ctx.addModifySOData(msod);
		}
		return rd;
	}
}
