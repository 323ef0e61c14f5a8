/*
 * Moves elements that carry an ordinal within their parent and, on request, rewrites references to
 * them in diagrams and operation bodies. moveToNewParent loads the element's detail object, hands
 * the parent and name change to the base class, then assigns the next ordinal in the new parent.
 * refactorAfterMove wraps the moved element's XML id in a set and passes it to refactorReferences,
 * which subclasses reuse with other id sets.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.move.adapter;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.FullNameModelElementFetcher;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ActivityDiagramRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.ClassRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.PythonBodyRefactoring;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.SequenceDiagramRefactoring;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testdesign.XmAbstractFlowPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.types.IOrderedByOrdinal;
import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class MoveElementWithOrdinalAdapter extends MoveAdapter {
	
	/**
	 * Supplies the next ordinal for an element kind under a given parent.
	 */
	protected final ClassRefactoring cr;
	
	public MoveElementWithOrdinalAdapter(String sessionId, ModelElement modelElement, SaveContext ctx, AuthAccess authAccess, ClassRefactoring cr) {
		super(sessionId, modelElement, ctx, authAccess);
		this.cr = cr;
	}

	@Override
	protected void refactorAfterMove(IElementVersionPO newParent, IElementVersionPO toMove, String oldParentXmlId,
			boolean refactorOthers) {
		// Without refactorOthers, the referencing diagrams and bodies keep their old text.
		if (refactorOthers) {
			String newParentXmlId = IdUtilPO.asXML(newParent);
			Long poId = IdUtilPO.asPO(toMove);
			String xmlId = IdUtil.asXML(poId);
			Set<String> xmlIds = Collections.singleton(xmlId);
			refactorReferences(newParentXmlId, xmlIds, poId, oldParentXmlId);
		}
	}

	protected void refactorReferences(String newParentXmlId, Set<String> xmlIds, Long poId, String oldParentXmlId) {
		// Finds detail elements tied to the moved element by any implementation-refers relation,
		// limited to detail kinds; the map keys are their ids.
		Map<Long, XmElementDetailPO> implRefers = 
				modelElement.findElementDetailRelatedTo(IdUtil.asPOSet0(poId), RelationKindUtil.IMPLEMENTATION_REFERS_ANY, ElementKindUtil.DETAIL_KINDS);
		// This runs before the loop, which builds a FullNameModelElementFetcher per related id
		// from the model element.
		modelElement.addParentHierarchy(implRefers.keySet(), authAccess.getParentHierarchy(), true);

		// One instance of each refactoring helper serves every related element.
		PythonBodyRefactoring pbr = new PythonBodyRefactoring(sessionId, modelElement, ctx);
		ActivityDiagramRefactoring adr = new ActivityDiagramRefactoring(modelElement, ctx);
		SequenceDiagramRefactoring sdr = new SequenceDiagramRefactoring(modelElement, ctx);
		for (Map.Entry<Long, XmElementDetailPO> entry : implRefers.entrySet()) {
			Long id = entry.getKey();
			XmElementDetailPO related = entry.getValue();
			// Related elements that are not writable are skipped silently and keep their old
			// references.
			if (!authAccess.isWritable(IdUtilPO.asPO(related))) {
				continue;
			}
			IFullNameFetcher fullName = new FullNameModelElementFetcher(modelElement, id);
			ElementKind type = related.getElementKind();
			// Sequence-based owners get both the operation-call lifeline and the aggregated text
			// references rewritten from the old parent id to the new one.
			if ((type == ElementKind.TEST_SEQUENCE) || (type == ElementKind.SEQUENCE_DIAGRAM)) {
				sdr.replaceOpCallLifeline(fullName, related, xmlIds, newParentXmlId);
				sdr.replaceAggregatedTextReferences(fullName, related, oldParentXmlId, newParentXmlId, xmlIds);
			}
			else if (type == ElementKind.TEST_ACTIVITY) {
				adr.replaceOpCallClass(fullName, related, xmlIds, newParentXmlId);
				adr.replaceAggregatedTextReferences(fullName, related, oldParentXmlId, newParentXmlId, xmlIds);
			}
			else if ((type == ElementKind.LEGACY_TEST_CASE) || (type == ElementKind.LEGACY_ADMIN_CASE)) {
				XmAbstractFlowPO detail = (XmAbstractFlowPO)related;
				XmImplementedAsKind implType = detail.getImplementedAs();
				if (implType == XmImplementedAsKind.SEQUENCE_DIAGRAM) {
					sdr.replaceOpCallLifeline(fullName, detail, xmlIds, newParentXmlId);
					sdr.replaceAggregatedTextReferences(fullName, detail, oldParentXmlId, newParentXmlId, xmlIds);
				}
				else if (implType == XmImplementedAsKind.ACTIVITY_DIAGRAM) {
					adr.replaceOpCallClass(fullName, detail, xmlIds, newParentXmlId);
					adr.replaceAggregatedTextReferences(fullName, detail, oldParentXmlId, newParentXmlId, xmlIds);
				}
			}
			else if (type == ElementKind.OPERATION_IMPLEMENTATION) {
				XmOperationPO detail = (XmOperationPO)related;

				XmImplementedAsKind implementedAs = detail.getImplementedAs();
				if (implementedAs == XmImplementedAsKind.SEQUENCE_DIAGRAM) {
					sdr.replaceOpCallLifeline(fullName, detail, xmlIds, newParentXmlId);
					sdr.replaceAggregatedTextReferences(fullName, detail, oldParentXmlId, newParentXmlId, xmlIds);
				}
				else if(implementedAs == XmImplementedAsKind.PYTHON_BODY) {
					pbr.replaceAggregatedTextReferences(fullName, detail, oldParentXmlId, newParentXmlId, xmlIds);
				}
			}
		}
	}

	@Override
	protected boolean moveToNewParent(IElementVersionPO newParent, IElementVersionPO toMove,
			Collection<String> siblingNames) {
		Long newParentId = IdUtilPO.asPO(newParent);
		// next ordinal for this element kind within the new parent
		int ordinal = cr.getNextOrdinal(newParentId, toMove.getElementKind());
		
		// The ordinal above is taken before the parent id is changed below.
		Long id = IdUtilPO.asPO(toMove);
		
		IElementVersionPO modify = ctx.getModifyElement(id);
		
		XmElementDetailPO elementDetail;
		// A detail already registered in ctx is reused; otherwise the detail PO is loaded by id
		// and kind, prepared and registered, so the base call edits the detail rather than toMove.
		if (modify instanceof XmElementDetailPO) {
			elementDetail = (XmElementDetailPO)modify;
		}
		else {
			elementDetail = modelElement.getElementDetailPOById(id, toMove.getElementKind());
			PreparePOModification.prepare(sessionId, elementDetail);
			ctx.addModifyElement(elementDetail);
		}
		// When the parent is unchanged, the ordinal is left as it was, though the detail stays
		// registered in ctx; the ordinal cast that follows requires the detail to implement
		// IOrderedByOrdinal.
		if (!super.moveToNewParent(newParent, elementDetail, siblingNames)) {
			return false;
		}
		((IOrderedByOrdinal)elementDetail).setOrdinal(ordinal);
		return true;
	}

}
