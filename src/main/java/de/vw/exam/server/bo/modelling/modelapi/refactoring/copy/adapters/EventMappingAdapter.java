/*
 * Rewrites the references in a copied event mapping so they point at the copies made in the same
 * copy run. The mapping's SO is read from the PO and passed to InvisibleRefChecker with the
 * calling element and access. Each mapped event's two ids then go through bendId against
 * originalId2CopyPO, and the SO is written back to the same PO.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker;
import de.vw.exam.server.data.design.po.mappings.XmEventMappingPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.em.EMMappedEventSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Map;

public class EventMappingAdapter extends AbstractCopyAdapter {

    protected EventMappingAdapter(IModelElement modelElement, AuthAccess authAccess) {
        super(modelElement, authAccess);
    }

    @Override
    public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po, Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
        // CopyAdapterFactory looks adapters up by exact runtime class and maps only
        // XmEventMappingPO to this adapter, so the cast holds when the factory supplied it.
        XmEventMappingPO eventMapping = (XmEventMappingPO) po;

        EMEventMappingSO eventMappingSO = SOGetterSetter.getEventMappingSO(fullName, eventMapping);
        InvisibleRefChecker.doCheck(eventMappingSO, modelElement, authAccess);

        //
        // In the EventMappings, there are 2 Ids as references stored:
        //
        for (EMMappedEventSO event : eventMappingSO.getEvents()) {
            event.setEventId(bendId(event.getEventId(), originalId2CopyPO));
            event.setShortNameId(bendId(event.getShortNameId(), originalId2CopyPO));
        }
        // Storing the SO once, after every event has been handled, puts all the bent ids on the PO
        // in one write.
        SOGetterSetter.setEventMappingSO(fullName, eventMapping, eventMappingSO);
    }
}
