/*
 * Static helpers that turn the shared kind enums into the column values used by persistence
 * objects and queries. They also build element relations and check whether the model database may
 * be used. The createRelation overload that takes an element version delegates to the one that
 * takes its key. The collection converters apply the single-value converters element by element
 * and keep the input order, so the result can be bound as an IN parameter.
 */
package de.vw.exam.server.data.design.po.structure.devel;

import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSchemaPO;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Helpers for the structure of a model.
 */
public final class StructureUtil {
    /** The schema version this module works with. */
    public static final String SCHEMA_VERSION = "5.0.k";

    private StructureUtil() {
    }

    /** @return a new relation of the kind from the element version to the element */
    public static XmElementRelationPO createRelation(IdObjBranchVersion from, RelationKind kind, Long toId) {
        // The relation key takes element, branch and version from the source version, then the
        // target id passed through IdUtil.asVAL, then the kind.
        return new XmElementRelationPO(new IdRelation(from.getElementId(), from.getBranchId(), from.getVersionId(),
                IdUtil.asVAL(toId), kind));
    }

    /** @return a new relation of the kind from the element version to the element */
    public static XmElementRelationPO createRelation(XmElementVersionPO from, RelationKind kind, Long toId) {
        return createRelation(from.getId(), kind, toId);
    }

    /** @return the value that the elementKind columns hold for the kind */
    public static Short toPO(ElementKind kind) {
        // The enum value is cast to short, so only values within the short range keep their
        // number.
        return (short) kind.getValue();
    }

    /** @return the value that the relationKind columns hold for the kind */
    public static Short toPO(RelationKind kind) {
        return (short) kind.getValue();
    }

    /** @return the literal that the pickerKind column holds for the kind */
    public static Character versionPickerKindToPO(VersionPickerKind kind) {
        // Only the literal's first character is used, matching what
        // XmVersionPickerPO.setPickerKind stores.
        return kind.getLiteral().charAt(0);
    }

    /** @return the literals that the pickerKind column holds for the kinds */
    public static List<Character> versionPickerKindToPO(Collection<VersionPickerKind> kinds) {
        // Sized to the input; an empty collection gives an empty list.
        List<Character> literals = new ArrayList<>(kinds.size());
        for (VersionPickerKind kind : kinds) {
            literals.add(versionPickerKindToPO(kind));
        }
        return literals;
    }

    /** @return the values that the elementKind columns hold for the kinds */
    public static List<Short> elementKindToPO(Collection<ElementKind> kinds) {
        List<Short> values = new ArrayList<>(kinds.size());
        for (ElementKind kind : kinds) {
            values.add(toPO(kind));
        }
        return values;
    }

    /**
     * @return whether the model has exactly one schema row, of this module's schema version (or
     *         none given), and is not under maintenance
     */
    public static boolean isModelAccessAllowed(EntityManager em) {
        // Loads every schema row; no row, or more than one, denies access.
        List<XmSchemaPO> schemas = em.createQuery("FROM XmSchemaPO", XmSchemaPO.class).getResultList();
        if (schemas.size() != 1) {
            return false;
        }
        XmSchemaPO schema = schemas.get(0);
        String version = schema.getSchemaVersion();
        // The stored version is trimmed before comparing, so " 5.0.k " passes. A null version is
        // accepted, and a row in maintenance denies access whatever its version is.
        return !schema.isMaintenance() && (version == null || SCHEMA_VERSION.equals(version.trim()));
    }
}
