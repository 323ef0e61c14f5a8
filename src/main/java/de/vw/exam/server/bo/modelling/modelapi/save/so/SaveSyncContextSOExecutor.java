/*
 * Records the synchronization configuration that a package variant's sync context points at, then
 * writes the context onto an XmElementDetailPO.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.rq.RQSynchronizationContextSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.Set;

public class SaveSyncContextSOExecutor extends SaveSOExecutor<RQSynchronizationContextSO> {

	public SaveSyncContextSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public void setSO(IFullNameFetcher fullName, IElementVersionPO po, RQSynchronizationContextSO so) {
		// doSave calls this after collectRequiredRelations, and the cast requires the element
		// version to be an XmElementDetailPO.
		SOGetterSetter.setSyncContextSO(fullName, (XmElementDetailPO) po, so);
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		// Only package variant element kinds can hold a sync context.
		return ElementKindUtil.PACKAGE_VARIANTS;
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		return RelationKind.PKG_SYNCCONTEXT_REFERS.getSingleton();
	}

	@Override
	public void collectRequiredRelations(RQSynchronizationContextSO so, SaveExecutorData seData,
			RelatedPOs relatedPOs) {
		// A null sync context records nothing. Otherwise exactly one TO id, the sync configuration
		// reference, is added under PKG_SYNCCONTEXT_REFERS.
		if (so != null) {
			relatedPOs.addTOId(RelationKind.PKG_SYNCCONTEXT_REFERS, so.getSyncConfigRef());
		}
	}

}
