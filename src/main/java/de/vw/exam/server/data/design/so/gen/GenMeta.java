/*
 * Builds the generator package when the class is initialized, through the typed GenFactoryImpl,
 * and keeps the result of register() in PACKAGE. The mission, relation and change log entry
 * classes get features. The model inconsistency and sub-generator state classes are registered
 * without any, so their stored objects carry no data from this package.
 */
package de.vw.exam.server.data.design.so.gen;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.gen.impl.ChangeLogEntrySOImpl;
import de.vw.exam.server.data.design.so.gen.impl.GenFactoryImpl;
import de.vw.exam.server.data.design.so.gen.impl.MissionSOImpl;
import de.vw.exam.server.data.design.so.gen.impl.ModelInconsistencySOImpl;
import de.vw.exam.server.data.design.so.gen.impl.RelationSOImpl;
import de.vw.exam.server.data.design.so.gen.impl.SubGeneratorStateSOImpl;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;

/**
 * Package and factory of the generator SOs.
 */
public final class GenMeta {
    public static final String NS_URI = "http://exam.vw.de/so/gen";

    /**
     * FACTORY has to stay above PACKAGE, since build() reads it while the static fields are
     * initialized in order.
     */
    public static final GenFactoryImpl FACTORY = new GenFactoryImpl();

    public static final EPackage PACKAGE = build();

    private GenMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("gen", NS_URI, FACTORY);

        EClass mission = b.addClass("MissionSO", MissionSO.class, MissionSOImpl::new);
        b.addEnum(mission, "elementKind", ElementKind.class);

        b.addClass("ModelInconsistencySO", ModelInconsistencySO.class, ModelInconsistencySOImpl::new);

        b.addClass("SubGeneratorStateSO", SubGeneratorStateSO.class, SubGeneratorStateSOImpl::new);

        // RelationSO is added before ChangeLogEntrySO because the two relation containments below
        // refer to it.
        EClass relation = b.addClass("RelationSO", RelationSO.class, RelationSOImpl::new);
        b.addEnum(relation, "relationKind", RelationKind.class);
        b.addString(relation, "toElementId");

        EClass changeLogEntry = b.addClass("ChangeLogEntrySO", ChangeLogEntrySO.class, ChangeLogEntrySOImpl::new);
        b.addEnum(changeLogEntry, "elementKind", ElementKind.class);
        b.addString(changeLogEntry, "elementUUID");
        b.addString(changeLogEntry, "originalName");
        b.addString(changeLogEntry, "versionPickerId");
        b.addString(changeLogEntry, "parentElementId");
        b.addString(changeLogEntry, "changedElementVersionFeatures");
        b.addString(changeLogEntry, "changedElementDetailFeatures");
        // Created and deleted relations are two separate containment lists of the same class, so
        // an EMF containment lets one RelationSO sit in only one of them at a time.
        b.addContainment(changeLogEntry, "createdRelations", relation, true);
        b.addContainment(changeLogEntry, "deletedRelations", relation, true);

        return b.register();
    }
}
