package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.pt.impl.PTParameterTableSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTVariantSOImpl;

/**
 * Package of the parameter table SOs.
 */
public final class PtMeta {
    public static final String NS_URI = "http://exam.vw.de/so/pt";

    public static final EPackage PACKAGE = build();

    private PtMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("pt", NS_URI, new SOFactory());

        EClass variant = b.addClass("PTVariantSO", PTVariantSO.class, PTVariantSOImpl::new);
        EClass parameterTable = b.addClass("PTParameterTableSO", PTParameterTableSO.class, PTParameterTableSOImpl::new);

        b.addString(variant, "name");

        b.addContainment(parameterTable, "variants", variant, true);

        return b.register();
    }
}
