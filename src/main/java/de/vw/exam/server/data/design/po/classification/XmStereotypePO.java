/*
 * Stores the element kinds a stereotype applies to as one comma-separated text, and converts that
 * text to and from a set of kinds.
 */
package de.vw.exam.server.data.design.po.classification;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a stereotype version: the element kinds it applies to, and whether the system owns it.
 */
@Entity
@Table(name = "XmElmtStereotype")
public class XmStereotypePO extends XmElementDetailPO {
    /** The names of the element kinds, separated by commas. */
    private String applicableTo;
    private boolean systemObject;

    /** @return the element kinds the stereotype applies to */
    public Set<ElementKind> getApplicableTo() {
        // A new set on each call, so changing it does not change the stored text.
        Set<ElementKind> kinds = EnumSet.noneOf(ElementKind.class);
        if (applicableTo != null && !applicableTo.isEmpty()) {
            for (String kind : applicableTo.split(",")) {
                // Names must match exactly and are not trimmed, so "X, Y" or an unknown name makes
                // valueOf throw IllegalArgumentException.
                kinds.add(ElementKind.valueOf(kind));
            }
        }
        return kinds;
    }

    public void setApplicableTo(Collection<ElementKind> kinds) {
        // For example, kinds X and Y give "X,Y"; an empty collection gives "", which reads back as
        // an empty set.
        this.applicableTo = kinds.stream().map(ElementKind::name).collect(Collectors.joining(","));
    }

    public boolean isSystemObject() {
        return systemObject;
    }

    public void setSystemObject(boolean systemObject) {
        this.systemObject = systemObject;
    }
}
