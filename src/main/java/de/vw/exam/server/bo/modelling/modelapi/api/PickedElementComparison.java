/*
 * Records, for each element id in PO form, the version that each of two pickers picks, and then
 * derives the ids on which the two pickers disagree. The two add methods can be called in any
 * order and any number of times before getIdsOfDifferentElements. Each call merges into its own
 * side's map, so a later pick of the same element replaces an earlier one. The result is built
 * fresh on each call from the maps as they are at that moment.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

/**
 * Compares the versions that two pickers pick: an element differs when the pickers pick different
 * versions of it, or when only one of them picks it.
 */
public class PickedElementComparison implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<Long, IdObjBranchVersion> firstVersions = new HashMap<>();
    private final Map<Long, IdObjBranchVersion> secondVersions = new HashMap<>();

    /** Adds the picked versions of the first picker. */
    public void addVersionsForFirstPicker(List<XmVersionPickedElementPO> pickedElements) {
        add(firstVersions, pickedElements);
    }

    /** Adds the picked versions of the second picker. */
    public void addVersionsForSecondPicker(List<XmVersionPickedElementPO> pickedElements) {
        add(secondVersions, pickedElements);
    }

    /** @return the ids of the elements, in PO form, that the two pickers pick differently */
    public Set<Long> getIdsOfDifferentElements() {
        Set<Long> result = new HashSet<>();
        for (Map.Entry<Long, IdObjBranchVersion> entry : firstVersions.entrySet()) {
            // This covers both a different version and an element that the second picker lacks,
            // because get then returns null; for example, first {5→v2} and second {} yields 5.
            if (!Objects.equals(entry.getValue(), secondVersions.get(entry.getKey()))) {
                result.add(entry.getKey());
            }
        }
        // The first loop only walks the first picker's ids, so ids that only the second picker
        // picks are added here.
        for (Long id : secondVersions.keySet()) {
            if (!firstVersions.containsKey(id)) {
                result.add(id);
            }
        }
        return result;
    }

    private static void add(Map<Long, IdObjBranchVersion> versions, List<XmVersionPickedElementPO> pickedElements) {
        for (XmVersionPickedElementPO picked : pickedElements) {
            // The map is keyed by element id, so if one list holds two picks of the same element,
            // the last one is kept.
            versions.put(IdUtilPO.asPO(picked), IdUtilPO.asVersion(picked));
        }
    }
}
