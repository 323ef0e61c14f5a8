/*
 * Records the implementations and interfaces that a system configuration's assignments point at,
 * then writes the configuration onto an XmElementDetailPO.
 */
package de.vw.exam.server.bo.modelling.modelapi.save.so;

import de.vw.exam.server.bo.modelling.modelapi.save.RelatedPOs;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorContext;
import de.vw.exam.server.bo.modelling.modelapi.save.SaveExecutorData;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.sc.SCAssignmentSO;
import de.vw.exam.server.data.design.so.sc.SCSystemConfigSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Set;

public class SaveSystemConfigSOExecutor extends SaveSOExecutor<SCSystemConfigSO> {

	public SaveSystemConfigSOExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	@Override
	public Set<RelationKind> getAffectedRelationTypes() {
		return RelationKindUtil.SYSTEM_CONFIGURATION_SO_REFERS_ANY;
	}

	@Override
	public Set<ElementKind> possibleElementKinds() {
		// Only system configuration elements can carry this object.
		return ElementKind.SYSTEM_CONFIGURATION.getSingleton();
	}

	@Override
	public void collectRequiredRelations(SCSystemConfigSO so, SaveExecutorData seData, RelatedPOs relatedPOs) {
		// Each assignment adds two TO ids under separate relation kinds, one for its
		// implementation and one for its interface. So n assignments give 2n entries: three
		// assignments give six, and an empty list records nothing.
		for (SCAssignmentSO assignment : so.getAssignments()) {
			relatedPOs.addTOId(RelationKind.SYS_CONFIG_ASSIGNS_IMPLEMENTATION, assignment.getImplementation());
			relatedPOs.addTOId(RelationKind.SYS_CONFIG_ASSIGNS_INTERFACE, assignment.getInterface());
		}
	}

	@Override
	public void setSO(IFullNameFetcher fullName, IElementVersionPO po, SCSystemConfigSO so) {
		// doSave calls this after the relations are collected, and the cast requires an
		// XmElementDetailPO.
		SOGetterSetter.setSystemConfigSOs(fullName, (XmElementDetailPO) po, so);
	}

}
