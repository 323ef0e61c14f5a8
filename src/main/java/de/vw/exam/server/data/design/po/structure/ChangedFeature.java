/*
 * Runtime-visible annotation that XmElementDetailPO.getChangedFeatures reads through reflection to
 * map a detail field name to feature ids. Being @Repeatable, it lets one class carry several,
 * packed into List.
 */
package de.vw.exam.server.data.design.po.structure;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The feature ids under which a detail kind records the changes of one of its fields: the ids that
 * the save executors and checkers of the kind (save/po, checker/po) look up in its changed features
 * for the field. A field that they look up under two ids has both; the fields that one look-up
 * reads together share its id. Put on the detail class, or on a superclass for all its kinds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(ChangedFeature.List.class)
public @interface ChangedFeature {
    /** @return the name of the field; "serialized" for the serialized object */
    String field();

    /**
     * Every id listed here is reported when the field changes. An empty array hides the field's
     * changes, and the field then takes no number from 30 either.
     */
    int[] ids();

    /** The changed features of a class. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface List {
        ChangedFeature[] value();
    }
}
