/*
 * Builds the event mapping package when the class is initialized, with a plain SOFactory, so no
 * typed create methods exist for these classes, and keeps the result of register() in PACKAGE.
 */
package de.vw.exam.server.data.design.so.em;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.em.impl.EMEventMappingSOImpl;
import de.vw.exam.server.data.design.so.em.impl.EMMappedEventSOImpl;

/**
 * Package of the event mapping SOs.
 */
public final class EmMeta {
    public static final String NS_URI = "http://exam.vw.de/so/em";

    public static final EPackage PACKAGE = build();

    private EmMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("em", NS_URI, new SOFactory());

        // Both classes are added first so that the events containment can name the mapped event
        // class.
        EClass mappedEvent = b.addClass("EMMappedEventSO", EMMappedEventSO.class, EMMappedEventSOImpl::new);
        EClass eventMapping = b.addClass("EMEventMappingSO", EMEventMappingSO.class, EMEventMappingSOImpl::new);

        b.addString(mappedEvent, "eventId");
        // shortNameId, shortNameString and externalEvent use the three-argument addString, unlike
        // eventId.
        b.addString(mappedEvent, "shortNameId", "");
        b.addString(mappedEvent, "shortNameString", "");
        b.addString(mappedEvent, "externalEvent", "");

        b.addContainment(eventMapping, "events", mappedEvent, true);

        return b.register();
    }
}
