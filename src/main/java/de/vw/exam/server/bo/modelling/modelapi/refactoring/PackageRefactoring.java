/*
 * Clears a synchronization-config reference in a package's sync context when that reference points
 * at the given element. getSO first looks the context SO up in the shared SaveContext by the
 * package's id. Only on a miss does it load the SO from the element detail and register it as
 * modified data.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.rq.RQSynchronizationContextSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

public class PackageRefactoring {

	private final IModelElement modelElement;
	private final SaveContext ctx;

	public PackageRefactoring(IModelElement modelElement, SaveContext ctx) {
		this.modelElement = modelElement;
		this.ctx = ctx;
	}

	public void removeRef(IFullNameFetcher fullName, IElementVersionPO pkg,
			String elementId) {
		RQSynchronizationContextSO so = getSO(fullName, pkg);
		// elementId must be non-null; the comparison is exact, and a match is replaced by an empty
		// string rather than null.
		if (elementId.equals(so.getSyncConfigRef())) {
			so.setSyncConfigRef("");
		}
	}

	private RQSynchronizationContextSO getSO(IFullNameFetcher fullName,
			IElementVersionPO element) {
		Long id = IdUtilPO.asPO(element);
		RQSynchronizationContextSO so = (RQSynchronizationContextSO) ctx
				.getSO(RQSynchronizationContextSO.class, id);
		if (so == null) {
			XmElementDetailPO detail;
			// The passed element is used directly when it already is a detail; otherwise its
			// detail is fetched by id and element kind.
			if (element instanceof XmElementDetailPO) {
				detail = (XmElementDetailPO) element;
			} else {
				detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element),
						element.getElementKind());
			}
			so = SOGetterSetter.getSyncContextSO(fullName, detail);
			ModifySOData<RQSynchronizationContextSO> msod = new ModifySOData<RQSynchronizationContextSO>(
					id, so, detail.getLockv2());
			ctx.addModifySOData(msod);
		}
		return so;
	}

}
