/*
 * Builds and registers the tag assignment package when the class initializes. An assignments
 * object owns stereotype assignments, and each of those owns its tag values. Classes are created
 * before the attributes and containments that refer to them. The feature names added here are the
 * ones the implementation classes read and write by name, so the two must change together.
 */
package de.vw.exam.server.data.design.so.tag;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.tag.impl.TagAssignmentsSOImpl;
import de.vw.exam.server.data.design.so.tag.impl.TagFactoryImpl;
import de.vw.exam.server.data.design.so.tag.impl.TagStereotypeAssignmentSOImpl;
import de.vw.exam.server.data.design.so.tag.impl.TagValueSOImpl;

/**
 * Package and factory of the tag assignment SOs.
 */
public final class TagMeta {
    public static final String NS_URI = "http://exam.vw.de/so/tag";

    /**
     * Unlike in SdMeta, the factory is a new instance made here, and it must be initialized before
     * PACKAGE, which passes it to the builder.
     */
    public static final TagFactoryImpl FACTORY = new TagFactoryImpl();

    public static final EPackage PACKAGE = build();

    private TagMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("tag", NS_URI, FACTORY);

        EClass tagValue = b.addClass("TagValueSO", TagValueSO.class, TagValueSOImpl::new);
        EClass stereotypeAssignment = b.addClass("TagStereotypeAssignmentSO", TagStereotypeAssignmentSO.class,
                TagStereotypeAssignmentSOImpl::new);
        EClass assignments = b.addClass("TagAssignmentsSO", TagAssignmentsSO.class, TagAssignmentsSOImpl::new);

        b.addString(tagValue, "tagDefId");
        b.addString(tagValue, "value", "");

        b.addString(stereotypeAssignment, "stereoId");
        // True marks a list-valued containment, which matches getTagValues returning an EList.
        b.addContainment(stereotypeAssignment, "tagValues", tagValue, true);

        b.addContainment(assignments, "assignedStereotypes", stereotypeAssignment, true);

        return b.register();
    }
}
