/*
 * Creates, converts and deletes version pickers through the inherited entity manager. Creation
 * persists an element row and a picker row sharing one generated id. Deletion clears the rows that
 * reference a picker, flushes and only then deletes the picker rows, and deleteBaseline also
 * evicts the model's second-level cache after its native SQL delete.
 * convertDomainToReleaseBaselines edits loaded entities in place and flushes.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig;

import de.vw.exam.server.common.base.AbstractPOAccessor;
import de.vw.exam.server.common.util.IdGeneratorUtil;
import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.data.core.base.DatabaseKindUtil;
import de.vw.exam.server.data.core.hibernate.ConnectionWrapper;
import de.vw.exam.server.data.core.hibernate.SecondLevelCacheUtil;
import de.vw.exam.server.data.core.idgenerator.RandomIDGenerator;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.dao.structure.XmVersionPickerPODao;
import de.vw.exam.server.data.design.po.devel.ENativeVersioningQueries;
import de.vw.exam.server.data.design.po.structure.XmElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionBranchPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

public class VersionPickerPOModifier extends AbstractPOAccessor
{
    public VersionPickerPOModifier(String sessionId)
    {
        super(sessionId);
    }

    /**
     * The element is persisted first and the picker then uses the same id and references it; the
     * name is the English text of the kind, lockv starts at 0 and the write date is the inherited
     * transactionDate. The domain id is stored on both rows.
     */
    public XmVersionPickerPO createVersionPicker(Long domainId,
                                                 int branchId,
                                                 VersionPickerKind type, String userName)
    {
        XmElementPO pickerElement = new XmElementPO();

        long pickerId = IdGeneratorUtil.generateNextId(sessionId,
                XmElementPO.class);
        pickerElement.setId(pickerId);
        pickerElement.setElementKind(ElementKind.VERSION_PICKER);
        pickerElement.setUuid(RandomIDGenerator.get().randomUUID());
        pickerElement.setDomainId(domainId);
        em.persist(pickerElement);

        XmVersionPickerPO picker = new XmVersionPickerPO();
        picker.setId(pickerId);
        picker.setLockv((short) 0);
        picker.setName(EnumPresentationUtil.getEnglishText(type));
        picker.setElement(pickerElement);
        picker.setPickerKind(type);
        picker.setLastWriteDate(transactionDate);
        picker.setLastWriteBy(userName);
        picker.setTargetBranchId(branchId);
        picker.setDomainId(domainId);

        em.persist(picker);

        return picker;
    }

    /**
     * Loads every picker of the configs; those whose id is in pickerIds become RELEASE_BASELINE
     * and their ids are removed from pickerIds, so the caller's list must be modifiable and ends
     * holding ids not found. Example: configs own 10 and 11, pickerIds [10, 99] converts 10 and
     * leaves [99]. All loaded pickers are returned, changed or not; empty configIds returns an
     * empty list and leaves pickerIds untouched.
     */
    public List<XmVersionPickerPO> convertDomainToReleaseBaselines(Collection<Long> configIds,
            List<Long> pickerIds)
    {
        List<XmVersionPickerPO> pickers = Collections.<XmVersionPickerPO> emptyList();
        if (!configIds.isEmpty())
        {
            Query query = em.createNamedQuery("XmVersionPickerPO.byConfigId");
            query.setParameter("configId", configIds);
            pickers = query.getResultList();
            for (XmVersionPickerPO picker : pickers)
            {
                Long pId = picker.getId();
                if (pickerIds.contains(pId))
                {
                    if (picker.getPickerKind() != VersionPickerKind.RELEASE_BASELINE)
                    {
                        picker.setPickerKind(VersionPickerKind.RELEASE_BASELINE);
                    }
                    // pId is a Long, so this is remove(Object) by value, not removal by index.
                    pickerIds.remove(pId);
                }
            }
            em.flush();
        }
        return pickers;
    }

    /**
     * Order matters: domain relations via a named query, picked element versions via native SQL
     * for the model's database kind over the entity manager's connection, cache eviction, flush,
     * and last the picker row through the DAO.
     */
    public void deleteBaseline(XmVersionPickerPO baseline)
    {
        Long pickerId = IdUtilPO.asPO(baseline);
        DatabaseKind dbKind = DatabaseKindUtil.getDbKind(ModelAndSessionId.getModelName(sessionId));
        Query query = em.createNamedQuery("XmModelDomainRelationPO.deleteForPicker");
        query.setParameter("pickerId", pickerId);
        query.executeUpdate();
        String sql = ENativeVersioningQueries.SQL_DEL_PICKED_ELEM_VERSIONS.get(dbKind);
        ConnectionWrapper conn = new ConnectionWrapper(em);
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            ps.setLong(1, IdUtil.asVAL(pickerId));
            ps.executeUpdate();
        }
        catch (SQLException e)
        {
            // SQLException is converted by ConnectionWrapper into the exception it returns and
            // rethrown.
            throw ConnectionWrapper.convertException(e);
        }
        String modelId = CallerContext.getCurrentModelName();
        // The native delete goes round Hibernate, so cached entities of the current model are
        // evicted.
        SecondLevelCacheUtil.removeAllElements(modelId);
        em.flush();
        XmVersionPickerPODao.INSTANCE.deleteByIds(em, IdUtil.asPOList0(pickerId));
    }

    /**
     * No-op for an empty list; otherwise the ids are enlarged through the caller context and used
     * for every delete.
     */
    public void removeBaselines(List<Long> rawPickerIds, List<XmVersionBranchPO> branches)
    {
        if (rawPickerIds.isEmpty())
        {
            return;
        }
        Collection<Long> pickerIds = CallerContextExtended.enlargePickerIds(rawPickerIds);

        // Branches drop their root baseline reference and are flushed before the pickers they
        // point at are deleted.
        for (XmVersionBranchPO branch : branches)
        {
            branch.setRootBaselineId(null);
        }
        em.flush();

        // Domain relations, picked elements and config lines referencing the pickers are bulk
        // deleted before the picker entities themselves.
        Query query = em.createNamedQuery("XmModelDomainRelationPO.deleteForPicker");
        query.setParameter("pickerId", pickerIds);
        query.executeUpdate();
        query = em.createNamedQuery("XmVersionPickedElementPO.deleteByPickerId");
        query.setParameter("pickerId", pickerIds);
        query.executeUpdate();

        query = em.createNamedQuery("XmVersionConfigLinePO.deleteByPickerIds");
        query.setParameter("pickerId", pickerIds);
        query.executeUpdate();

        // Pickers are loaded and removed one by one through the entity manager, then flushed.
        Map<Long, XmVersionPickerPO> pickers = XmVersionPickerPODao.INSTANCE.find(em, pickerIds);
        for (XmVersionPickerPO picker : pickers.values())
        {
            em.remove(picker);
        }
        em.flush();
    }
}
