/*
 * Maps each accessor to the inherited get or set under the feature names that EmMeta registers, so
 * a rename there must be repeated here.
 */
package de.vw.exam.server.data.design.so.em.impl;

import org.eclipse.emf.ecore.EClass;

import de.vw.exam.server.data.design.so.common.SOObjectImpl;
import de.vw.exam.server.data.design.so.em.EMMappedEventSO;

/**
 * Implementation of {@link EMMappedEventSO}.
 */
public class EMMappedEventSOImpl extends SOObjectImpl implements EMMappedEventSO {

    public EMMappedEventSOImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getEventId() {
        return get("eventId");
    }

    @Override
    public void setEventId(String value) {
        set("eventId", value);
    }

    @Override
    public String getShortNameId() {
        return get("shortNameId");
    }

    @Override
    public void setShortNameId(String value) {
        set("shortNameId", value);
    }

    @Override
    public String getShortNameString() {
        return get("shortNameString");
    }

    @Override
    public void setShortNameString(String value) {
        set("shortNameString", value);
    }

    @Override
    public String getExternalEvent() {
        // externalEvent is registered in EmMeta like the other strings but has only this getter,
        // so it is never written through this interface.
        return get("externalEvent");
    }
}
