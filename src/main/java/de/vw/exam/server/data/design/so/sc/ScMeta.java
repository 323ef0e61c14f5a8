/*
 * Builds and registers the system configuration package when the class loads. It declares an
 * assignment class with two string attributes, interface and implementation, and a system
 * configuration class that contains a list of assignments. Both classes are created first so that
 * the containment can name the assignment class.
 */
package de.vw.exam.server.data.design.so.sc;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.sc.impl.SCAssignmentSOImpl;
import de.vw.exam.server.data.design.so.sc.impl.SCSystemConfigSOImpl;

/**
 * Package of the system configuration SOs.
 */
public final class ScMeta {
    public static final String NS_URI = "http://exam.vw.de/so/sc";

    public static final EPackage PACKAGE = build();

    private ScMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("sc", NS_URI, new SOFactory());

        EClass assignment = b.addClass("SCAssignmentSO", SCAssignmentSO.class, SCAssignmentSOImpl::new);
        EClass systemConfig = b.addClass("SCSystemConfigSO", SCSystemConfigSO.class, SCSystemConfigSOImpl::new);

        // These names are the keys that SCAssignmentSOImpl passes to get and set.
        b.addString(assignment, "interface");
        b.addString(assignment, "implementation");

        b.addContainment(systemConfig, "assignments", assignment, true);

        return b.register();
    }
}
