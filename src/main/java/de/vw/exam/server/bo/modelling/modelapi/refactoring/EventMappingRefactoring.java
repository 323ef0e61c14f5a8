/*
 * Updates an event mapping when a short name or an event it refers to is removed. getSO returns
 * the mapping cached in the SaveContext for the element id, or builds it from the element detail
 * and registers it as a ModifySOData. The edited list of mapped events is then saved with the
 * context, and the mapping is registered even when nothing matched.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring;

import de.vw.exam.server.bo.modelling.modelapi.api.change.ModifySOData;
import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.em.EMMappedEventSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.util.Iterator;

/**
 * Performs refactorings on Event Mappings.
 */
public class EventMappingRefactoring {

    private final IModelElement modelElement;
    private final SaveContext ctx;

    public EventMappingRefactoring(IModelElement modelElement, SaveContext ctx) {
        this.modelElement = modelElement;
        this.ctx = ctx;
    }

    /**
     * Turns the reference into plain text: each mapped event using this short-name id loses the id
     * and gets the replacement string in its place.
     */
    public void removeShortnameRef(IFullNameFetcher fullName, IElementVersionPO mapping, String shortNameId, String replacement) {
        EMEventMappingSO so = getSO(fullName, mapping);
        for (EMMappedEventSO em : so.getEvents()) {
            if (shortNameId.equals(em.getShortNameId())) {
                em.setShortNameId(null);
                em.setShortNameString(replacement);
            }
        }
    }
    
    /**
     * Only the first mapped event with this event id is removed; the loop stops there, so a second
     * entry with the same id would remain.
     */
    public void removeEvent(IFullNameFetcher fullName, IElementVersionPO mapping, String eventXmlId) {
        EMEventMappingSO so = getSO(fullName, mapping);
        for (Iterator<EMMappedEventSO> it = so.getEvents().iterator(); it.hasNext(); ) {
            EMMappedEventSO mappedEvt = it.next();
            if (eventXmlId.equals(mappedEvt.getEventId())) {
                it.remove();
                break;
            }
        }
    }

    private EMEventMappingSO getSO(IFullNameFetcher fullName, IElementVersionPO element) {
        Long id = IdUtilPO.asPO(element);
        EMEventMappingSO sd = ctx.getSO(EMEventMappingSO.class, id);
        if (sd == null) {
            XmElementDetailPO detail;
            if (element instanceof XmElementDetailPO) {
                detail = (XmElementDetailPO) element;
            } else {
                detail = modelElement.getElementDetailPOById(id, element.getElementKind());
            }
            sd = SOGetterSetter.getEventMappingSO(fullName, detail);
            ModifySOData<EMEventMappingSO> msod = new ModifySOData<EMEventMappingSO>(id, sd, detail.getLockv2());
            ctx.addModifySOData(msod);
        }
        return sd;
    }
}
