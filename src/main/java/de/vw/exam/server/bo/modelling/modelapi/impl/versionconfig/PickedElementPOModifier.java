/*
 * Copies the picks that tie a baseline to element versions from one baseline to another using
 * native SQL, and persists single picks through the inherited entity manager.
 * copyPickedElementVersions either copies only the picks of the given elements or copies every
 * pick. Both copy paths look up the SQL variant for the database kind of the session's model. Both
 * bind the end baseline (childId) before the start baseline (parentId).
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Component supposed to create and copy {@link XmVersionPickedElementPO}s.
 * The corresponding entity manager is provided by the base class.
 *
 */
public class PickedElementPOModifier extends AbstractPOAccessor {

	/**
	 * Constructor taking a session ID
	 */
	public PickedElementPOModifier(String sessionId) {
        super(sessionId);
    }

	/**
	 * Delegating method. Calls either copyPickedElements or copyAllPickedElements
	 */
	public void copyPickedElementVersions(long startBaseline, long endBaseline,
			Collection<Long> elements) {
		// A null or empty element collection copies every pick; it does not mean "copy nothing".
		if (elements != null && !elements.isEmpty()) {
			copyPickedElements(startBaseline, endBaseline, elements);
		} else {
			copyAllPickedElements(startBaseline, endBaseline);
		}

	}

	/**
	 * Method to pick a Version of an element by explicitly stating an {@link IdObjBranchVersion}.
	 *
	 */
	public XmVersionPickedElementPO pickElement(IdObjBranchVersion idVersion, long baselineId) {
		XmVersionPickedElementPO pick = new XmVersionPickedElementPO();
		pick.setBranchId(idVersion.getBranchId());
		pick.setDeleted(false);
		// The entity's ID pairs the baseline with the element, so an element has at most one pick
		// per baseline.
		IdPickerElementRelation idRel = new IdPickerElementRelation(baselineId, idVersion.getElementId());
		pick.setId(idRel);
		pick.setVersionId(idVersion.getVersionId());
		em.persist(pick);
		return pick;
	}

	/**
	 * Method that copies only the references of a baseline to the model element versions
	 * of the given elements.
	 */
	private void copyPickedElements(long parentId, long childId, Collection<Long> includes) {
	 	DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        ConnectionWrapper conn = new ConnectionWrapper(em);
        int i;
        String sql;
        // The IDs are handled in parts bounded by 1000, with one UPDATE per part.
        List<List<Long>> partitioned = QueryUtil.partition(includes, 1000);

	    String sqlTemplate = ENativeVersioningQueries.SQL_COPY_PICKER_RELATION_ELEMS.get(dbKind);

	    for (List<Long> part : partitioned) {
	    	// The placeholder count below follows the enlarged collection, not the raw part, so
	    	// the SQL and the binding loop stay in step.
	    	Collection<Long> enlarged = QueryUtil.enlarge(part,
	    	    new int[]{1, 4, 16, 64, 250, 1000});
	        sql = QueryUtil.addInClauseParameter(sqlTemplate, enlarged.size());
	        // The index restarts for each statement. The first two placeholders take the
	        // baselines, and element IDs follow from index 3.
	        i = 1;
	        try (PreparedStatement ps = conn.prepareStatement(sql)) {
	            ps.setLong(i++, childId);
	            ps.setLong(i++, parentId);
                for (Long id : enlarged) {
                    ps.setLong(i++, IdUtil.asVAL(id));
                }
                ps.executeUpdate();
	        } catch (SQLException e) {
	            // A failure stops the remaining parts. Parts already executed are not undone here.
	            throw ConnectionWrapper.convertException(e);
	        }
	    }
	}

	/**
	 * Method to copy all {@link XmVersionPickedElementPO}s from one baseline
	 * to another.
	 */
	private void copyAllPickedElements(long parentId, long childId) {
	    DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId
	            .getModelName(sessionId));

	    ConnectionWrapper conn = new ConnectionWrapper(em);

	    int i = 1;
	    String sql = ENativeVersioningQueries.SQL_COPY_PICKER_RELATIONS.get(dbKind);

	    try (PreparedStatement ps = conn.prepareStatement(sql)) {
	        // The binding order matches the restricted copy: target baseline first, then source.
	        ps.setLong(i++, childId);
	        ps.setLong(i++, parentId);
	        ps.executeUpdate();
	    } catch (SQLException e) {
	        throw ConnectionWrapper.convertException(e);
	    }
	}
}
