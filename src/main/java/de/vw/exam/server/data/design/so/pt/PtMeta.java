/*
 * Builds and registers the parameter table package once, when the class is first loaded, using
 * SOPackageBuilder. All classes are declared first, each tied to its interface and to a
 * constructor reference for its implementation. Then the string attributes and containment lists
 * are added, and register yields the EPackage that is kept in PACKAGE. Every name given here is
 * the key that the matching implementation passes to get and set, so renaming only one side breaks
 * that accessor.
 */
package de.vw.exam.server.data.design.so.pt;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.pt.impl.PTClassificationDimensionSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTClassificationValueSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTFilterExpressionSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTFilterSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTParameterGroupSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTParameterSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTParameterTableSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTValueSOImpl;
import de.vw.exam.server.data.design.so.pt.impl.PTVariantSOImpl;

/**
 * Package of the parameter table SOs.
 */
public final class PtMeta {
    public static final String NS_URI = "http://exam.vw.de/so/pt";

    /**
     * Built once, when the class is loaded; every use of PACKAGE shares this single package.
     */
    public static final EPackage PACKAGE = build();

    private PtMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("pt", NS_URI, new SOFactory());

        // Every class is added before any feature, because the containments below need their
        // target classes; parameterTable, for example, contains variant.
        EClass parameterGroup = b.addClass("PTParameterGroupSO", PTParameterGroupSO.class, PTParameterGroupSOImpl::new);
        EClass parameter = b.addClass("PTParameterSO", PTParameterSO.class, PTParameterSOImpl::new);
        EClass dimension = b.addClass("PTClassificationDimensionSO", PTClassificationDimensionSO.class,
                PTClassificationDimensionSOImpl::new);
        EClass classificationValue = b.addClass("PTClassificationValueSO", PTClassificationValueSO.class,
                PTClassificationValueSOImpl::new);
        EClass filterExpression = b.addClass("PTFilterExpressionSO", PTFilterExpressionSO.class,
                PTFilterExpressionSOImpl::new);
        EClass filter = b.addClass("PTFilterSO", PTFilterSO.class, PTFilterSOImpl::new);
        EClass value = b.addClass("PTValueSO", PTValueSO.class, PTValueSOImpl::new);
        EClass variant = b.addClass("PTVariantSO", PTVariantSO.class, PTVariantSOImpl::new);
        EClass parameterTable = b.addClass("PTParameterTableSO", PTParameterTableSO.class, PTParameterTableSOImpl::new);

        b.addString(parameterGroup, "id");

        b.addString(parameter, "id");

        b.addString(dimension, "id");

        b.addString(classificationValue, "id");

        b.addString(filterExpression, "id");

        b.addContainment(filter, "expressions", filterExpression, true);

        b.addString(value, "paramId");
        // Only the value attribute is declared with an extra empty-text argument; the other string
        // attributes here use the two-argument form.
        b.addString(value, "value", "");

        b.addString(variant, "name");
        b.addContainment(variant, "values", value, true);
        b.addContainment(variant, "assignedClassificationValues", classificationValue, true);

        // A table owns its groups, parameters, dimensions, filters and variants. Groups and
        // parameters are held as id objects, not as references to the elements that they name.
        b.addContainment(parameterTable, "groups", parameterGroup, true);
        b.addContainment(parameterTable, "parameters", parameter, true);
        b.addContainment(parameterTable, "dimensions", dimension, true);
        b.addContainment(parameterTable, "filters", filter, true);
        b.addContainment(parameterTable, "variants", variant, true);

        // register is called last, after every class and feature has been added, and its result
        // becomes PACKAGE.
        return b.register();
    }
}
