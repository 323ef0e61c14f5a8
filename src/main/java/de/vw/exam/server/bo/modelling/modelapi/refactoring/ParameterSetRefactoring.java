/*
 * Moves one parameter value of a parameter set from the instance holding it into the instance for
 * another class, creating that instance if needed. The parameter set SO comes from getSO, which
 * reuses the copy already in the shared SaveContext or loads and registers it, so edits land in
 * the object the context saves. Subclasses reach the same context and getSO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.pm.PMInstanceSO;
import de.vw.exam.server.data.design.so.pm.PMParameterSetSO;
import de.vw.exam.server.data.design.so.pm.PMValueSO;
import de.vw.exam.server.data.design.so.pm.impl.PmFactoryImpl;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

public class ParameterSetRefactoring {

	/**
	 * only subclass
	 */
	protected final IModelElement modelElement;
	/**
	 * only subclass
	 */
	protected final SaveContext ctx;

	public ParameterSetRefactoring(IModelElement modelElement, SaveContext ctx) {
		this.modelElement = modelElement;
		this.ctx = ctx;
	}

	public void moveToNewClass(IFullNameFetcher fullName, IElementVersionPO ps,
			String newClassId, String parameterId) {
		PMParameterSetSO so = getSO(fullName, ps);
		PMValueSO toMove = null;
		for (PMInstanceSO inst : so.getInstances()) {
			for (Iterator<PMValueSO> it = inst.getValues().iterator(); it
					.hasNext();) {
				PMValueSO val = it.next();
				if (val.getParamId().equals(parameterId)) {
					it.remove();
					toMove = val;
					// The break leaves only the inner loop, so the outer loop keeps scanning; if
					// several instances hold the parameter, each loses it and toMove keeps the
					// last one.
					break;
				}
			}
		}
		// A parameter found nowhere leaves the set untouched and creates no instance.
		if (toMove == null) {
			return;
		}
		PMInstanceSO newClass = null;
		for (PMInstanceSO inst : so.getInstances()) {
			if (inst.getClazzId().equals(newClassId)) {
				newClass = inst;
				break;
			}
		}
		// With no instance for newClassId yet, a new instance from the factory is tagged with that
		// id and appended to the set.
		if (newClass == null) {
			newClass = PmFactoryImpl.eINSTANCE.createPMInstanceSO();
			newClass.setClazzId(newClassId);
			so.getInstances().add(newClass);
		}
		newClass.getValues().add(toMove);
	}

	protected PMParameterSetSO getSO(IFullNameFetcher fullName,
			IElementVersionPO element) {
		Long id = IdUtilPO.asPO(element);
		PMParameterSetSO ps = (PMParameterSetSO) ctx.getSO(
				PMParameterSetSO.class, id);
		if (ps == null) {
			XmElementDetailPO detail;
			if (element instanceof XmElementDetailPO) {
				detail = (XmElementDetailPO) element;
			} else {
				detail = modelElement.getElementDetailPOById(IdUtilPO.asPO(element),
						element.getElementKind());
			}
			ps = SOGetterSetter.getParameterSetSO(fullName, detail);
			ModifySOData<PMParameterSetSO> msod = new ModifySOData<PMParameterSetSO>(
					id, ps, detail.getLockv2());
			ctx.addModifySOData(msod);
		}
		return ps;
	}

}
