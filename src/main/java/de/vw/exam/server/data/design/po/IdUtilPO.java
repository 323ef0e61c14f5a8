/*
 * Static converters from POs, ids and their collections into the id forms the API works with.
 * Single-value methods read the id straight from the PO or its key. Collection methods treat a
 * null collection as empty, size their hash containers through setCapacity, and route mixed PO
 * types through idOf. Sets collapse entries that map to the same id, so versions of one element on
 * different branches give one element id.
 */
package de.vw.exam.server.data.design.po;

import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.IWithElementPO;
import de.vw.exam.server.data.design.po.structure.XmElementRelationPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.data.design.po.types.IdObjBranch;
import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;
import de.vw.exam.server.data.design.po.types.IdRelation;
import de.vw.exam.server.data.design.po.types.IdVersionRelation;
import de.vw.exam.shared.ws1.basetypes.RelationKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Id conversions from POs and their ids into the API's id forms: PO (element id as {@link Long}, as
 * {@link IdUtil#asPO(long)} gives it), VAL (element id as plain value), XML (element id as text),
 * branch and version ids. Methods named "...0" convert every entry; methods named "...1" leave out
 * null ids.
 */
public final class IdUtilPO {
    private IdUtilPO() {
    }

    // single element versions

    /** @return the element id of the version in PO form, or null when the version has no id yet */
    public static Long asPO(IElementVersionPO po) {
        IdObjBranchVersion id = po.getId();
        // A version not yet persisted can lack an id; that yields null rather than a
        // NullPointerException.
        return id == null ? null : IdUtil.asPO(id.getElementId());
    }

    /** @return the id of the element the object belongs to, in PO form */
    public static Long asPO(IWithElementPO po) {
        // Taken from the referenced element's own id, without conversion through IdUtil.
        return po.getElement().getId();
    }

    /** @return the element id of the version as plain value */
    public static long asVAL(IElementVersionPO po) {
        // Unlike asPO, this and asXML assume the version has an id; a version without one throws
        // here.
        return po.getId().getElementId();
    }

    /** @return the element id of the version in XML form */
    public static String asXML(IElementVersionPO po) {
        return IdUtil.asXML(po.getId().getElementId());
    }

    /** @return element and branch of the version */
    public static IdObjBranch asBranch(IElementVersionPO po) {
        IdObjBranchVersion id = po.getId();
        // Keeps element and branch and drops the version number, so all versions of the element on
        // one branch give equal values.
        return new IdObjBranch(id.getElementId(), id.getBranchId());
    }

    /** @return the id of the version */
    public static IdObjBranchVersion asVersion(IElementVersionPO po) {
        return po.getId();
    }

    /** @return a list holding the element id of the version in PO form */
    public static List<Long> asPOList0(IElementVersionPO po) {
        List<Long> result = new ArrayList<>(1);
        // Holds null when the version has no id yet.
        result.add(asPO(po));
        return result;
    }

    /** @return a set holding the element id of the version in PO form */
    public static Set<Long> asPOSet0(IElementVersionPO po) {
        // Capacity 2 holds the single entry under the default load factor of 0.75 without
        // resizing.
        Set<Long> result = new HashSet<>(2);
        result.add(asPO(po));
        return result;
    }

    // version ids

    /** @return the element id in PO form */
    public static Long asPO(IdObjBranchVersion id) {
        return IdUtil.asPO(id.getElementId());
    }

    /** @return whether the id stands for no element */
    public static boolean isNull(IdObjBranchVersion id) {
        return IdUtil.isNull(id.getElementId());
    }

    /** @return the element ids in PO form, in the order of the given ids */
    public static List<Long> versionAsPOList0(Collection<? extends IdObjBranchVersion> ids) {
        // A null collection gives an empty list; duplicates are kept, so the list has one entry
        // per given id.
        List<Long> result = new ArrayList<>(size(ids));
        if (ids != null) {
            for (IdObjBranchVersion id : ids) {
                result.add(asPO(id));
            }
        }
        return result;
    }

    /** @return the element ids in PO form */
    public static Set<Long> versionAsPOSet0(Collection<? extends IdObjBranchVersion> ids) {
        // Versions of one element on several branches or versions collapse into one entry here.
        Set<Long> result = new HashSet<>(setCapacity(ids));
        if (ids != null) {
            for (IdObjBranchVersion id : ids) {
                result.add(asPO(id));
            }
        }
        return result;
    }

    /** @return the element ids in XML form */
    public static Set<String> versionAsXMLSet0(Collection<? extends IdObjBranchVersion> ids) {
        // Linked, so the XML ids keep the order of the given ids, each at its first occurrence.
        Set<String> result = new LinkedHashSet<>(setCapacity(ids));
        if (ids != null) {
            for (IdObjBranchVersion id : ids) {
                result.add(IdUtil.asXML(id.getElementId()));
            }
        }
        return result;
    }

    // collections of element versions

    /**
     * @param pos element versions, version pickers or version configurations
     * @return their ids in PO form, in their order
     */
    public static List<Long> idAsPOList0(Collection<?> pos) {
        List<Long> result = new ArrayList<>(size(pos));
        if (pos != null) {
            for (Object po : pos) {
                // idOf picks the conversion by PO type and throws for any other type, so one
                // unsupported entry fails the whole call.
                result.add(idOf(po));
            }
        }
        return result;
    }

    /**
     * @param pos element versions, version pickers or version configurations
     * @return their ids in PO form
     */
    public static Set<Long> idAsPOSet0(Collection<?> pos) {
        Set<Long> result = new HashSet<>(setCapacity(pos));
        if (pos != null) {
            for (Object po : pos) {
                result.add(idOf(po));
            }
        }
        return result;
    }

    /** @return the versions by their element id in PO form, in their order */
    public static <T extends IElementVersionPO> Map<Long, T> idAsMap0(Collection<T> pos) {
        // Linked, so iteration follows the versions' order. For two versions of one element, the
        // later one replaces the earlier value but the key keeps its first position. A version
        // without id is stored under a null key.
        Map<Long, T> result = new LinkedHashMap<>(setCapacity(pos));
        if (pos != null) {
            for (T po : pos) {
                result.put(asPO(po), po);
            }
        }
        return result;
    }

    // configurations and pickers

    /** @return the id of the version configuration in PO form */
    public static Long asPO(XmVersionConfigPO config) {
        return IdUtil.asPO(config.getId());
    }

    /** @return the id of the version picker in PO form */
    public static Long asPO(XmVersionPickerPO picker) {
        return IdUtil.asPO(picker.getId());
    }

    /** @return the id of the picked element in PO form */
    public static Long asPO(XmVersionPickedElementPO picked) {
        return IdUtil.asPO(picked.getId().getElementId());
    }

    /** @return the id of the version that the picker picks */
    public static IdObjBranchVersion asVersion(XmVersionPickedElementPO picked) {
        // The element id comes from the picked row's key, while branch and version come from the
        // row's own fields.
        return new IdObjBranchVersion(picked.getId().getElementId(), picked.getBranchId(), picked.getVersionId());
    }

    // relations

    /** @return the id of the relation of the given kind from the version to the element */
    public static IdRelation asRel(IdObjBranchVersion from, RelationKind relationKind, long toElementId) {
        // The source is the full version (element, branch and version), while the target is an
        // element id only.
        return new IdRelation(from.getElementId(), from.getBranchId(), from.getVersionId(), toElementId,
                relationKind);
    }

    /** @return the id of the domain relation along the given relation, held for the picker */
    public static IdVersionRelation asDomRel(IdRelation relation, long pickerId) {
        // The relation kind is not carried over, and the picker id takes its place in the domain
        // relation id.
        return new IdVersionRelation(relation.getFromElementId(), relation.getFromBranchId(),
                relation.getFromVersionId(), relation.getToElementId(), pickerId);
    }

    /** @return the source element id in PO form */
    public static Long fromAsPO(IdRelation relation) {
        return IdUtil.asPO(relation.getFromElementId());
    }

    /** @return the source element id in PO form */
    public static Long fromAsPO(XmElementRelationPO relation) {
        // The PO overloads of the fromAs and toAs methods delegate to the IdRelation overloads on
        // the relation's id, so both forms convert alike.
        return fromAsPO(relation.getId());
    }

    /** @return the source element id in XML form */
    public static String fromAsXML(IdRelation relation) {
        return IdUtil.asXML(relation.getFromElementId());
    }

    /** @return the source element id in XML form */
    public static String fromAsXML(XmElementRelationPO relation) {
        return fromAsXML(relation.getId());
    }

    /** @return the id of the source version */
    public static IdObjBranchVersion fromAsVersion(IdRelation relation) {
        return new IdObjBranchVersion(relation.getFromElementId(), relation.getFromBranchId(),
                relation.getFromVersionId());
    }

    /** @return the id of the source version */
    public static IdObjBranchVersion fromAsVersion(XmElementRelationPO relation) {
        return fromAsVersion(relation.getId());
    }

    /** @return the target element id in PO form */
    public static Long toAsPO(IdRelation relation) {
        return IdUtil.asPO(relation.getToElementId());
    }

    /** @return the target element id in PO form */
    public static Long toAsPO(XmElementRelationPO relation) {
        return toAsPO(relation.getId());
    }

    /** @return the target element id in XML form */
    public static String toAsXML(IdRelation relation) {
        return IdUtil.asXML(relation.getToElementId());
    }

    /** @return the target element id in XML form */
    public static String toAsXML(XmElementRelationPO relation) {
        return toAsXML(relation.getId());
    }

    /** @return the source element ids in PO form, without null ids */
    public static Set<Long> fromAsPOSet1(Collection<? extends IdRelation> relations) {
        Set<Long> result = new HashSet<>(setCapacity(relations));
        if (relations != null) {
            for (IdRelation relation : relations) {
                // addIfNotNull converts to PO form only the ids that IdUtil does not deem null, so
                // an unset source element leaves no entry.
                addIfNotNull(result, relation.getFromElementId());
            }
        }
        return result;
    }

    /** @return the source element ids of the relations in PO form, without null ids */
    public static Set<Long> fromIdAsPOSet1(Collection<? extends XmElementRelationPO> relations) {
        Set<Long> result = new HashSet<>(setCapacity(relations));
        if (relations != null) {
            for (XmElementRelationPO relation : relations) {
                addIfNotNull(result, relation.getId().getFromElementId());
            }
        }
        return result;
    }

    /** @return the ids of the source versions of the relations, without null ids */
    public static Set<IdObjBranchVersion> fromIdAsVersionSet1(Collection<? extends XmElementRelationPO> relations) {
        Set<IdObjBranchVersion> result = new HashSet<>(setCapacity(relations));
        if (relations != null) {
            for (XmElementRelationPO relation : relations) {
                IdRelation id = relation.getId();
                // Checked on the source element id alone; branch and version are copied as they
                // are.
                if (!IdUtil.isNull(id.getFromElementId())) {
                    result.add(fromAsVersion(id));
                }
            }
        }
        return result;
    }

    /** @return the target element ids of the relations in PO form, without null ids */
    public static Set<Long> toAsPOSet1(Collection<? extends XmElementRelationPO> relations) {
        Set<Long> result = new HashSet<>(setCapacity(relations));
        if (relations != null) {
            for (XmElementRelationPO relation : relations) {
                addIfNotNull(result, relation.getId().getToElementId());
            }
        }
        return result;
    }

    /** @return the ids of the relations, without relations that have no id yet */
    public static Set<IdRelation> idAsRelSet1(Collection<? extends XmElementRelationPO> relations) {
        Set<IdRelation> result = new HashSet<>(setCapacity(relations));
        if (relations != null) {
            for (XmElementRelationPO relation : relations) {
                // A relation whose id is still null is skipped rather than adding null to the set.
                if (relation.getId() != null) {
                    result.add(relation.getId());
                }
            }
        }
        return result;
    }

    /**
     * Checked in this order, so an object that is both an element version and a picker is
     * converted as an element version.
     */
    private static Long idOf(Object po) {
        if (po instanceof IElementVersionPO) {
            return asPO((IElementVersionPO) po);
        }
        if (po instanceof XmVersionPickerPO) {
            return asPO((XmVersionPickerPO) po);
        }
        if (po instanceof XmVersionConfigPO) {
            return asPO((XmVersionConfigPO) po);
        }
        throw new IllegalArgumentException("No PO with an id: " + po);
    }

    /**
     * Takes the raw long, so the null test is IdUtil's notion of a null id, not a Java null check.
     */
    private static void addIfNotNull(Set<Long> result, long elementId) {
        if (!IdUtil.isNull(elementId)) {
            result.add(IdUtil.asPO(elementId));
        }
    }

    /**
     * Treats null as empty so that callers can size their containers before their own null check.
     */
    private static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    private static int setCapacity(Collection<?> collection) {
        // Sized so a hash container at load factor 0.75 holds all entries without rehashing. For
        // 30 entries, 30*4/3+1 gives 41 with integer division. Up to 11 entries the floor of 16
        // applies: 6 entries give 9, which is raised to 16.
        return Math.max(16, size(collection) * 4 / 3 + 1);
    }
}
