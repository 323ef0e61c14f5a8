package de.vw.exam.server.bo.modelling.modelapi.refactoring.delete;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.ModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;
import de.vw.exam.shared.ws1.basetypes.devel.RelationKindUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Calculates the impact of a deletion
 * 
 */
public class ImpactCalculator {

	/**
	 * calculates the number of implementations of a class, operation or any
	 * element, for which a delete operation is requested.
	 * 
	 * @param sessionId
	 * @param poIds
	 * @param authAccess
	 * @return number of implementations depending on the specified elements
	 */
	public int getNumberOfImplementations(String sessionId,
			Collection<Long> poIds, AuthAccess authAccess) {
		// A fresh ModelElement per call, independent of any caller's instance.
		ModelElement modelElement = new ModelElement();
		List<IdObjBranchVersion> ids = modelElement.getContainedPOs(poIds,
				ElementKindUtil.ELEMENT_ALL_FOR_BROWSER, false);
		// Requested ids and everything they contain are merged; ids found in both count once.
		final Set<Long> childIds = new HashSet<Long>(ids.size() + poIds.size());
		childIds.addAll(IdUtilPO.versionAsPOList0(ids));
		childIds.addAll(poIds);

		// Empty input returns 0 before any permission check.
		if (childIds.isEmpty()) {
			return 0;
		}
		modelElement.addParentHierarchy(childIds,
				authAccess.getParentHierarchy(), false);
		// Write access is checked only for the requested ids, not for the contained children.
		authAccess.checkWritableWithoutSoftLock(poIds);

		Set<RelationKind> relations = RelationKindUtil.IMPLEMENTATION_REFERS_ANY;
		// Finds relations of any implementation kind from any source into the selection or its
		// children.
		List<XmElementRelationPO> findRelation = modelElement.findRelation(
				IdUtil.NULLID_PO, childIds, relations);
		// The result is a set, so an id repeated across relations counts once.
		Set<Long> implementations = IdUtilPO.fromIdAsPOSet1(findRelation);
		return implementations.size();
	}
}
