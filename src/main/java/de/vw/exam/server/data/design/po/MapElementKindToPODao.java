/*
 * Static table from element kinds to the JPA detail classes that hold each kind's extra data,
 * filled once when the class loads. Callers can ask whether a kind has a detail, get its table
 * name from the class's @Table annotation, or get a DAO. That DAO is a new IdBasedDao over the
 * detail class, or the element version DAO for kinds without a detail. Several kinds share one
 * detail class, so the class list is deduplicated.
 */
package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.dao.structure.XmElementVersionPODao;
import de.vw.exam.server.data.design.po.classification.XmStereotypePO;
import de.vw.exam.server.data.design.po.classification.XmTagDefinitionPO;
import de.vw.exam.server.data.design.po.mappings.XmEventMappingPO;
import de.vw.exam.server.data.design.po.mappings.XmVariableMappingPO;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.modeldoc.XmRelationDiagramPO;
import de.vw.exam.server.data.design.po.modeldoc.XmSynchronizationConfigurationPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.data.design.po.structure.XmPackagePO;
import de.vw.exam.server.data.design.po.structure.XmPlaceholderPO;
import de.vw.exam.server.data.design.po.testdesign.XmAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyAdminCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmLegacyTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterSetPO;
import de.vw.exam.server.data.design.po.testdesign.XmParameterTablePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestActivityPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCasePO;
import de.vw.exam.server.data.design.po.testdesign.XmTestCompositionPO;
import de.vw.exam.server.data.design.po.testdesign.XmTestSequencePO;
import de.vw.exam.server.data.design.po.testexecution.XmTestCampaignPO;
import de.vw.exam.server.data.design.po.testexecution.XmTestGroupPO;
import de.vw.exam.server.data.design.po.testlibrary.XmAttributePO;
import de.vw.exam.server.data.design.po.testlibrary.XmEnumLiteralPO;
import de.vw.exam.server.data.design.po.testlibrary.XmInterfacePO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationDeclarationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmOperationPO;
import de.vw.exam.server.data.design.po.testlibrary.XmSystemConfigurationPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.persistence.Table;

/**
 * Maps the element kinds that have a detail to their detail classes.
 */
public final class MapElementKindToPODao {
    /**
     * An EnumMap iterates in the enum's declaration order, so values() and getDetailClasses follow
     * that order, not the order of the puts below.
     */
    private static final Map<ElementKind, Class<? extends XmElementDetailPO>> DETAILS = new EnumMap<>(
            ElementKind.class);

    static {
        DETAILS.put(ElementKind.ADMIN_CASE, XmAdminCasePO.class);
        // Every attachment kind maps to one shared detail class.
        for (ElementKind kind : ElementKindUtil.ATTACHMENT_KINDS) {
            DETAILS.put(kind, XmAttachmentPO.class);
        }
        DETAILS.put(ElementKind.ENUM_LITERAL, XmEnumLiteralPO.class);
        DETAILS.put(ElementKind.INTERFACE, XmInterfacePO.class);
        DETAILS.put(ElementKind.LEGACY_ADMIN_CASE, XmLegacyAdminCasePO.class);
        DETAILS.put(ElementKind.LEGACY_TEST_CASE, XmLegacyTestCasePO.class);
        DETAILS.put(ElementKind.OPERATION_DECLARATION, XmOperationDeclarationPO.class);
        DETAILS.put(ElementKind.OPERATION_IMPLEMENTATION, XmOperationPO.class);
        // model domains are packages too
        for (ElementKind kind : ElementKindUtil.PACKAGE_VARIANTS) {
            // All package variants share one detail class. A kind that is put both in a group and
            // singly ends with the class of its last put.
            DETAILS.put(kind, XmPackagePO.class);
        }
        DETAILS.put(ElementKind.PARAMETER, XmParameterPO.class);
        DETAILS.put(ElementKind.PARAMETER_TABLE, XmParameterTablePO.class);
        DETAILS.put(ElementKind.PLACEHOLDER, XmPlaceholderPO.class);
        DETAILS.put(ElementKind.STEREOTYPE, XmStereotypePO.class);
        DETAILS.put(ElementKind.TAG_DEFINITION, XmTagDefinitionPO.class);
        DETAILS.put(ElementKind.TEST_ACTIVITY, XmTestActivityPO.class);
        DETAILS.put(ElementKind.TEST_CAMPAIGN, XmTestCampaignPO.class);
        DETAILS.put(ElementKind.TEST_CASE, XmTestCasePO.class);
        DETAILS.put(ElementKind.TEST_COMPOSITION, XmTestCompositionPO.class);
        DETAILS.put(ElementKind.TEST_SEQUENCE, XmTestSequencePO.class);
        DETAILS.put(ElementKind.SYSTEM_CONFIGURATION, XmSystemConfigurationPO.class);
        DETAILS.put(ElementKind.TEST_GROUP, XmTestGroupPO.class);
        DETAILS.put(ElementKind.PARAMETER_SET, XmParameterSetPO.class);
        DETAILS.put(ElementKind.SYNCHRONIZATION_CONFIGURATION, XmSynchronizationConfigurationPO.class);
        DETAILS.put(ElementKind.RELATION_DIAGRAM, XmRelationDiagramPO.class);
        DETAILS.put(ElementKind.VARIABLE_MAPPING, XmVariableMappingPO.class);
        DETAILS.put(ElementKind.EVENT_MAPPING, XmEventMappingPO.class);
        DETAILS.put(ElementKind.ATTRIBUTE, XmAttributePO.class);
    }

    private MapElementKindToPODao() {
    }

    /** @return the detail classes of all kinds */
    public static Collection<Class<? extends XmElementDetailPO>> getDetailClasses() {
        // Copied into a new set so callers cannot change the table. The set drops repeats of
        // shared classes, such as the attachment and package details, and keeps their first
        // occurrence in kind order.
        return new LinkedHashSet<>(DETAILS.values());
    }

    /** @return the detail table of the kind, or null for a kind without detail */
    public static String getTablename(ElementKind kind) {
        Class<? extends XmElementDetailPO> detailClass = DETAILS.get(kind);
        // Needs every detail class to carry @Table, or getAnnotation gives null and name() throws.
        // Kinds without a detail return null before the annotation is read.
        return detailClass == null ? null : detailClass.getAnnotation(Table.class).name();
    }

    public static boolean hasDetail(ElementKind kind) {
        // Decides whether a kind has a detail row at all; LoadElementVersion checks this before it
        // asks for a DAO.
        return DETAILS.containsKey(kind);
    }

    /** @return the DAO of the kind's details, or that of the element versions for a kind without detail */
    public static IdBasedDao<IdObjBranchVersion, ? extends IElementVersionPO> getDao(ElementKind kind) {
        Class<? extends XmElementDetailPO> detailClass = DETAILS.get(kind);
        // A new IdBasedDao is made on each call for a detail kind, while kinds without a detail
        // share the element version DAO singleton, so the result is never null.
        return detailClass == null ? XmElementVersionPODao.INSTANCE : new IdBasedDao<>(detailClass);
    }
}
