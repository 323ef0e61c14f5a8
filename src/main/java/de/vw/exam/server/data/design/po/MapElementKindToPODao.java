package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.EnumMap;
import java.util.Map;

import javax.persistence.Table;

/**
 * Maps the element kinds that have a detail to their detail classes.
 */
public final class MapElementKindToPODao {
    private static final Map<ElementKind, Class<? extends XmElementDetailPO>> DETAILS = new EnumMap<>(
            ElementKind.class);

    static {
        DETAILS.put(ElementKind.TEST_CAMPAIGN, XmTestCampaignPO.class);
    }

    private MapElementKindToPODao() {
    }

    /** @return the detail table of the kind, or null for a kind without detail */
    public static String getTablename(ElementKind kind) {
        Class<? extends XmElementDetailPO> detailClass = DETAILS.get(kind);
        return detailClass == null ? null : detailClass.getAnnotation(Table.class).name();
    }
}
