package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmPlaceholderPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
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
        DETAILS.put(ElementKind.ATTACHMENT, XmAttachmentPO.class);
        DETAILS.put(ElementKind.PLACEHOLDER, XmPlaceholderPO.class);
        DETAILS.put(ElementKind.TEST_CAMPAIGN, XmTestCampaignPO.class);
    }

    private MapElementKindToPODao() {
    }

    /** @return the detail table of the kind, or null for a kind without detail */
    public static String getTablename(ElementKind kind) {
        Class<? extends XmElementDetailPO> detailClass = DETAILS.get(kind);
        return detailClass == null ? null : detailClass.getAnnotation(Table.class).name();
    }

    public static boolean hasDetail(ElementKind kind) {
        return DETAILS.containsKey(kind);
    }

    /** @return the DAO of the kind's details, or null for a kind without detail */
    public static IdBasedDao<IdObjBranchVersion, ? extends XmElementDetailPO> getDao(ElementKind kind) {
        Class<? extends XmElementDetailPO> detailClass = DETAILS.get(kind);
        return detailClass == null ? null : new IdBasedDao<>(detailClass);
    }
}
