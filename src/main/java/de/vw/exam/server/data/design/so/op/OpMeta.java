/*
 * Builds the operation package when the class is initialized, through the typed OpFactoryImpl, and
 * keeps the result of register() in PACKAGE. The argument class is built first so that the
 * operation's args containment can refer to it.
 */
package de.vw.exam.server.data.design.so.op;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.op.impl.OpArgumentSOImpl;
import de.vw.exam.server.data.design.so.op.impl.OpOperationSOImpl;
import de.vw.exam.server.data.design.so.op.impl.OpFactoryImpl;
import de.vw.exam.shared.ws1.basetypes.PythonType;

/**
 * Package and factory of the operation SOs.
 */
public final class OpMeta {
    public static final String NS_URI = "http://exam.vw.de/so/op";

    /**
     * FACTORY must be declared before PACKAGE because build() reads it during static
     * initialization.
     */
    public static final OpFactoryImpl FACTORY = new OpFactoryImpl();

    public static final EPackage PACKAGE = build();

    private OpMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("op", NS_URI, FACTORY);

        EClass argument = b.addClass("OpArgumentSO", OpArgumentSO.class, OpArgumentSOImpl::new);
        b.addString(argument, "localId");
        b.addString(argument, "name");
        b.addString(argument, "description");
        // pyType is an enum feature over PythonType and deprecated is a boolean feature, matching
        // the types of their accessors.
        b.addEnum(argument, "pyType", PythonType.class);
        b.addString(argument, "enumType");
        b.addString(argument, "defaultLiteral");
        b.addString(argument, "defaultValue");
        b.addString(argument, "mechanism");
        b.addBoolean(argument, "deprecated");

        EClass operation = b.addClass("OpOperationSO", OpOperationSO.class, OpOperationSOImpl::new);
        // lastLocalId is an int with no accessor in the interface; among the shown code only
        // createNextLocalId reads and writes it.
        b.addInt(operation, "lastLocalId");
        b.addContainment(operation, "args", argument, true);

        return b.register();
    }
}
