/*
 * Static helpers that turn IElement objects, and collections or maps of them, into the PO, XML,
 * version and element-and-branch id forms, using only the ids the elements already hold.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.model;

import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Id conversions of {@link IElement}s into the API's id forms.
 */
public final class IdUtilElement {
    /**
     * Private, so the helper class is never instantiated.
     */
    private IdUtilElement() {
    }

    /** @return the element id in PO form */
    public static Long asPO(IElement element) {
        return element.getPOId();
    }

    /** @return the element id in XML form */
    public static String asXML(IElement element) {
        // The XML form is built from the plain element id, not from getPOId.
        return IdUtil.asXML(element.getId());
    }

    /** @return the id of the element's version, or null when the element has no version */
    public static IdObjBranchVersion asVersion(IElement element) {
        // Checks hasVersion first, so an element without a version gives null instead of the
        // exception getVersion would throw.
        return element.hasVersion() ? element.getVersion().getId() : null;
    }

    /** @return the PO ids of all given elements, in their order */
    public static List<Long> asPOList0(Collection<? extends IElement> elements) {
        List<Long> result = new ArrayList<>(elements.size());
        for (IElement element : elements) {
            result.add(element.getPOId());
        }
        return result;
    }

    /** @return element and branch of each element of the map that has a version */
    public static List<IdObjBranch> asBranchList1(Map<Long, ? extends IElement> elements) {
        // Null values and elements without a version are skipped, so the list can be shorter than
        // the map; the map's keys are not used.
        List<IdObjBranch> result = new ArrayList<>(elements.size());
        for (IElement element : elements.values()) {
            if (element != null && element.hasVersion()) {
                IdObjBranchVersion id = element.getVersion().getId();
                // The version part of the id is dropped, keeping only element and branch.
                result.add(new IdObjBranch(id.getElementId(), id.getBranchId()));
            }
        }
        return result;
    }
}
