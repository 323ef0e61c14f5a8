/*
 * Checks the events of an event mapping, read as a structured object from the element detail, when
 * all features are checked or feature 5 is changing. Each event's event id and short-name id are
 * passed to checkId. Its short name must follow Python naming rules, and its external event id
 * must be unique within the mapping.
 */
package de.vw.exam.server.bo.modelling.modelapi.checker.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.so.em.EMEventMappingSO;
import de.vw.exam.server.data.design.so.em.EMMappedEventSO;
import de.vw.exam.server.data.design.util.SOGetterSetter;
import de.vw.exam.server.shared.common.exception.CheckFailedException;
import de.vw.exam.shared.common.python.PythonUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.EnumPresentationUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Checks EventMapping  specific constraints</p>
 *  
 *
 */
public class EventMappingPOChecker extends AbstractPOChecker
{

    protected EventMappingPOChecker(IElementVersionPO element, Map<Long, IElementVersionPO> elementsInTA, Map<Long, List<IElementVersionPO>> newChildrenInTA)
    {
        super(element, elementsInTA, newChildrenInTA);
    }

    @Override
    protected void checkSpecific() throws CheckFailedException
    {
        if (!changedFeaturesOnly() || isFeatureChanging(5, true))
        {
            checkEventMappingValid();
        }
    }
    
    private void checkEventMappingValid() throws CheckFailedException
    {
        // These are the English display names of the two element kinds, used as labels in checkId
        // and in the error messages.
        String evName = EnumPresentationUtil.getEnglishText(ElementKind.EVENT);
        String snName = EnumPresentationUtil.getEnglishText(ElementKind.SHORT_NAME);

        EMEventMappingSO soEM = SOGetterSetter.getEventMappingSO(fullname, (XmElementDetailPO) element);
        
        // eventIds collects values across the loop and is handed to checkId for event ids, while
        // short-name ids get null instead of a set.
        Set<String> eventIds = new HashSet<>();
        Set<String> externalEventIds = new HashSet<>();
        for (EMMappedEventSO event : soEM.getEvents()) 
        {
            checkId(evName, event.getEventId(), false, ElementKind.EVENT.getSingleton(), eventIds);
            checkId(snName, event.getShortNameId(), true, ElementKind.SHORT_NAME.getSingleton(), null);
            
            String shortName = event.getShortNameString();
            if (!shortName.isEmpty() && !PythonUtil.isPythonConformName(shortName))
            {
                throw fail("%s '%s' is not Python conform", snName, shortName);               
            }
            
            String eventID = event.getExternalEvent();
            // HashSet.add returns false on a repeat, so if two events both use external id E1, the
            // second one fails. Empty ids are skipped and may repeat.
            if (!eventID.isEmpty() && !externalEventIds.add(eventID))
            {
                throw fail("EventID %s is used multiple times", eventID);
            }
        }
    }
}
