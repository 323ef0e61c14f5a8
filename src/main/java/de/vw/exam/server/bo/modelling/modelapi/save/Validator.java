/*
 * Checks that every element id referenced by a PO resolves to an existing element version, and
 * throws NonExistentVersionException listing those that do not.
 */
package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionConfigPODao;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;
import de.vw.exam.server.shared.common.exception.NonExistentVersionException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Validator {

	/**
	 * Works by removing each resolved id from elementIds, so the caller's set must be mutable and
	 * is left empty on a normal return.
	 */
	public void exists(IElementVersionPO po, Set<Long> elementIds) {
		 // check if ID exists 
		ModelElement modelElement = new ModelElement();
		Collection<IdObjBranchVersion> foundIds = modelElement.translateIds(elementIds, false);
		
		for (IdObjBranchVersion foundId : foundIds) {
			Long elementId = IdUtilPO.asPO(foundId);
			elementIds.remove(elementId);
		}
		
		// Only test campaigns get this second lookup: ids still unresolved are accepted if they
		// match version configurations. For example, {5, 9} with a configuration for 9 leaves {5}
		// to report.
		if (!elementIds.isEmpty() && po.getElementKind() == ElementKind.TEST_CAMPAIGN) {
			// For test campaigns, also check the version configurations
			XmVersionConfigPODao dao = new XmVersionConfigPODao();
			IExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(CallerContext.getCurrentSessionIdWithModel());
			Map<Long, XmVersionConfigPO> configs = dao.get(provider.getCurrentEntityManager(), elementIds);
			elementIds.removeAll(configs.keySet());
		}
		
		if (!elementIds.isEmpty()) {
			// The exception receives the same set object, now holding only the ids that neither
			// lookup found.
			throw new NonExistentVersionException(elementIds);
		}
	}		
	
}
