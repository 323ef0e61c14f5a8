/*
 * Edits element references inside operations' Python bodies and rebuilds each operation's
 * reference relations to match. The two replace methods obtain the operation via getOperation,
 * which prepares it and registers it as a modified element in the shared SaveContext. They then
 * rewrite its body text through TextRefactoring. refactorReferences reads only elements already
 * registered as modified, so it sees operations touched through getOperation. It diffs their
 * existing relations against the links found in the serialized implementation.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.common.modelling.util.PreparePOModification;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.devel.StructureUtil;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class PythonBodyRefactoring {

	private final String sessionId;
	private final IModelElement modelElement;
	private final SaveContext ctx;

	public PythonBodyRefactoring(String sessionId, IModelElement modelElement,
			SaveContext ctx) {
		this.sessionId = sessionId;
		this.modelElement = modelElement;
		this.ctx = ctx;
	}

	public void replaceAggregatedTextReferences(IFullNameFetcher fullName,
			IElementVersionPO source, String oldFirstId, String newFirstId,
			Set<String> secondIds) {
		XmOperationPO op = getOperation(source);
		String body = SOGetterSetter.getPythonBody(fullName, op);
		body = TextRefactoring.replaceAggregatedReference(body, oldFirstId,
				newFirstId, secondIds);
		SOGetterSetter.setPythonBody(fullName, op, body);
	}

	public void replaceReferences(IFullNameFetcher fullName,
			IElementVersionPO source, String[] targetIds, String replacement) {
		XmOperationPO op = getOperation(source);
		String body = SOGetterSetter.getPythonBody(fullName, op);
		body = TextRefactoring.replaceReferences(body, targetIds, replacement);
		SOGetterSetter.setPythonBody(fullName, op, body);
	}

	public void refactorReferences() {

		for (IElementVersionPO element : ctx.getUnmodifiableModifyElements()) {
			if (!(element instanceof XmOperationPO)) {
				continue;
			}
			List<XmElementRelationPO> existingRelations = modelElement
					.findRelation(IdUtilPO.asPO(element), IdUtil.NULLID_PO,
							RelationKindUtil.OPERATION_IMPLEMENTATION_REFERS_ANY);
			String body = ((XmOperationPO) element).getImplementationSerialized();
			// A null implementation is parsed as empty text rather than failing.
			if (body == null) {
				body = "";
			}
			List<String> references = TextWithLinksUtil.getReferences(body);
			Set<Long> referencedIds = IdUtil.xmlAsPOSet0(references);
			for (XmElementRelationPO relation : existingRelations) {
				Long toElementId = IdUtilPO.toAsPO(relation);
				// Removing from referencedIds both tests for a match and leaves only ids that
				// still need a new relation. For example, existing targets {1,2} and references
				// {2,3} delete the relation to 1, keep 2, and leave 3 to be created.
				if (referencedIds.remove(toElementId)) {
					// unchanged
					continue;
				}
				// element no longer referenced
				ctx.addRelationToDelete(relation);
			}
			// Elements are looked up only for the remaining new ids, to choose the relation kind.
			Map<Long, IElement> phPos = modelElement.getElementById(
					referencedIds, ElementKindUtil.ELEMENT_ALL_PERSISTENT,
					false);
			// new situation - new elements is referenced
			for (Long elementId : referencedIds) {
				IElement phPo = phPos.get(elementId);
				// An id with no looked-up element, or with any kind other than placeholder, gets
				// an OPERATION_REFERS relation.
				boolean isPH = phPo != null
						&& phPo.getElementKind() == ElementKind.PLACEHOLDER;
				RelationKind relationKind = isPH ? RelationKind.DETAIL_REFERS_PLACE_HOLDER
						: RelationKind.OPERATION_REFERS;
				XmElementRelationPO newRelation = StructureUtil.createRelation(
						element.getId(), relationKind, elementId);
				ctx.addNewRelation(newRelation);
			}

		}

	}

	private XmOperationPO getOperation(IElementVersionPO element) {
		Long id = IdUtilPO.asPO(element);
		// An already registered copy wins, so repeated replacements on one operation accumulate in
		// the same object.
		XmOperationPO op = (XmOperationPO) ctx.getModifyElement(id);
		if (op == null) {
			if (element instanceof XmOperationPO) {
				op = (XmOperationPO) element;
			} else {
				op = (XmOperationPO) modelElement.getElementDetailPOById(id,
						element.getElementKind());
			}
			// Only an operation newly taken into the context is prepared for modification with the
			// session id and registered.
			PreparePOModification.prepare(sessionId, op);
			ctx.addModifyElement(op);
		}
		return op;
	}

}
