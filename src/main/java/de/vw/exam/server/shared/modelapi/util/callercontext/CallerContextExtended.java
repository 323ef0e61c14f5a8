/*
 * Static helpers through which the model API reads the caller context. They return the caller's
 * pickers, pad picker id lists to a few fixed sizes for queries, and turn a persistent picker into
 * a caller-context picker.
 */
package de.vw.exam.server.shared.modelapi.util.callercontext;

import de.vw.exam.server.data.core.base.QueryUtil;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The caller context as the model API reads it: its pickers, and their ids padded to the few list
 * sizes that the queries are prepared for.
 */
public final class CallerContextExtended {
    /** The sizes that id lists of queries are padded to. */
    private static final int[] ENLARGED_SIZES = { 1, 4, 16, 64, 250, 1000 };

    private CallerContextExtended() {
    }

    /** @return the ids, padded by repeating the last one to the next of the prepared sizes */
    public static List<Long> enlargePickerIds(Collection<Long> pickerIds) {
        // By the rule above, five ids become a list of sixteen, with the fifth id repeated. Sizes
        // and the padding itself come from QueryUtil.enlarge with the table of six sizes.
        return QueryUtil.enlarge(pickerIds, ENLARGED_SIZES);
    }

    /** @return the ids of the caller's pickers, padded as {@link #enlargePickerIds(Collection)} */
    public static List<Long> getPickerIdsEnlarged() {
        // Reads the ids from the caller context on every call, so the result follows whatever
        // pickers are current for the caller.
        return enlargePickerIds(CallerContext.getPickerIds());
    }

    /** @return the caller's pickers */
    public static Collection<VersionPicker> getVersionPickers() {
        // Copies the values into a new list, so callers may change the returned collection without
        // touching the caller context's map.
        return new ArrayList<>(CallerContext.getData().getId2Picker().values());
    }

    /** @return the caller-context picker of the persistent picker */
    public static VersionPicker makeVersionPicker(XmVersionPickerPO picker, boolean writable) {
        // The persistent picker supplies the id, target branch, domain and kind, and only
        // writability comes from the caller.
        return new VersionPicker(picker.getId(), picker.getTargetBranchId(), picker.getDomainId(),
                picker.getPickerKind(), writable);
    }
}
