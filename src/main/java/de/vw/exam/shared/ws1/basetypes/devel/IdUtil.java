/*
 * Holds static, stateless conversions between the numeric and text forms of element ids. Every
 * parse of an XML id goes through ElementType.getPOIdEnd or getFromId, so a malformed id throws
 * IllegalArgumentException wherever it is read. Single ids map to mutable one-element collections,
 * and collection conversions build new lists and sets sized from the input.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts element ids between their three forms: the PO form (a Long, as the persistent objects
 * hold it), the VAL form (a long) and the XML form (a String, see {@link ElementType}). The null
 * id is 0 in the PO and VAL forms and null or empty in the XML form; null counts as the null id
 * in every form.
 * <p>
 * The collection conversions come in two variants: those ending in 0 give one result per input,
 * the null id included; those ending in 1 leave the null ids out.
 */
public final class IdUtil {
    /** The PO form of the null id. */
    public static final Long NULLID_PO = Long.valueOf(0L);
    /** A PO id that no element has; it is the null id, so it also means "no restriction". */
    public static final Long NO_ID_PO = NULLID_PO;

    private IdUtil() {
    }

    public static boolean isNull(Long id) {
        return id == null || id.longValue() == 0L;
    }

    public static boolean isNull(long id) {
        return id == 0L;
    }

    public static boolean isNull(String xmlId) {
        return xmlId == null || xmlId.isEmpty();
    }

    public static Long asPO(long id) {
        return Long.valueOf(id);
    }

    /**
     * @return the id of the element the XML id denotes or belongs to, e.g. 4711 for "4711" and
     *         for "4711:3"; {@link #NULLID_PO} for the null id
     * @throws IllegalArgumentException if the id does not start with an element id
     */
    public static Long asPO(String xmlId) {
        if (isNull(xmlId)) {
            return NULLID_PO;
        }
        // Only the leading digits are parsed, so "4711_SD" and "4711:3" both give 4711 and "-5"
        // gives -5. Digits beyond the long range make Long.valueOf throw NumberFormatException,
        // itself an IllegalArgumentException.
        return Long.valueOf(xmlId.substring(0, ElementType.getPOIdEnd(xmlId)));
    }

    public static long asVAL(Long id) {
        return id == null ? 0L : id.longValue();
    }

    /** @return the id of the element the XML id denotes or belongs to; 0 for the null id */
    public static long asVAL(String xmlId) {
        // Never unboxes null, since asPO returns NULLID_PO for the null id.
        return asPO(xmlId).longValue();
    }

    /** @return the XML id of the element, or null for the null id */
    public static String asXML(Long id) {
        // A negative id keeps its sign, so -5 gives "-5", which getPOIdEnd reads back.
        return isNull(id) ? null : Long.toString(id.longValue());
    }

    /**
     * @param id the element
     * @param kind the kind of what the element's part holds (as PARAMETER for the parameters of
     *        a diagram)
     * @param partKind the kind of the part: SEQUENCE_DIAGRAM, ACTIVITY_DIAGRAM or PARAMETER_TABLE
     * @return the XML id of the part of the element, for example "4711_SD"
     */
    public static String asXML(long id, ElementKind kind, ElementKind partKind) {
        // Only SEQUENCE_DIAGRAM, ACTIVITY_DIAGRAM and PARAMETER_TABLE have a part type; any other
        // kind, null included, ends in the exception below. The id is written as it stands, so
        // 4711 with SEQUENCE_DIAGRAM gives "4711_SD".
        ElementType part = ElementType.ofPart(partKind);
        if (part == null) {
            throw new IllegalArgumentException(partKind + " is no part of an element");
        }
        return part.partId(Long.toString(id));
    }

    /** @return the element id at the start of the XML id, as text, for example "4711" of "4711_SD" */
    public static String getId(String xmlId) {
        // Unlike asPO this has no null-id case: an empty id throws IllegalArgumentException from
        // getPOIdEnd.
        return xmlId.substring(0, ElementType.getPOIdEnd(xmlId));
    }

    /** @return the XML id of the element, or null for the null id */
    public static String asXML(long id) {
        return isNull(id) ? null : Long.toString(id);
    }

    /** @return whether the XML id denotes an element itself, not a part of it */
    public static boolean isPOId(String xmlId) {
        // Malformed ids throw rather than giving false.
        return !isNull(xmlId) && ElementType.getFromId(xmlId) == ElementType.PO;
    }

    /**
     * @return the kind of the part that the XML id denotes (ARGUMENT for the arguments of
     *         operations and of artificial operations), or null for the id of an element itself
     *         and for the null id
     */
    public static ElementKind getElementKind(String xmlId) {
        // Yields null for both the null id and a plain element id such as "4711", while "4711_Mg"
        // gives ARTIFICIAL_OPERATION.
        ElementType type = ElementType.getFromId(xmlId);
        return type == null ? null : type.getElementKind();
    }

    /** @return the local id of the argument that the XML id denotes, or null for other ids */
    public static String getLocalId(String xmlId) {
        if (isNull(xmlId)) {
            return null;
        }
        // Takes the text after the first ':' anywhere in the id without checking the rest, so
        // "4711:3" gives "3" and "4711_Ms:1" gives "1".
        int separator = xmlId.indexOf(ElementType.LOCAL_ID_SEPARATOR);
        return separator < 0 ? null : xmlId.substring(separator + 1);
    }

    public static List<Long> asPOList0(Long id) {
        List<Long> result = new ArrayList<>(1);
        // The null id is stored as NULLID_PO, so the list never holds null.
        result.add(isNull(id) ? NULLID_PO : id);
        return result;
    }

    public static List<Long> asPOList0(long id) {
        return asPOList0(asPO(id));
    }

    public static List<Long> asPOList0(String xmlId) {
        return asPOList0(asPO(xmlId));
    }

    public static List<Long> asPOList1(Long id) {
        List<Long> result = new ArrayList<>(1);
        if (!isNull(id)) {
            result.add(id);
        }
        return result;
    }

    public static Set<Long> asPOSet0(Long id) {
        Set<Long> result = new HashSet<>(2);
        result.add(isNull(id) ? NULLID_PO : id);
        return result;
    }

    public static Set<Long> asPOSet1(Long id) {
        Set<Long> result = new HashSet<>(2);
        if (!isNull(id)) {
            result.add(id);
        }
        return result;
    }

    /** @return the XML ids of the elements, null for each null id */
    public static List<String> poAsXMLList0(Collection<Long> ids) {
        // Each null or 0 id becomes a null entry, so the result keeps the input's order and size.
        List<String> result = new ArrayList<>(ids.size());
        for (Long id : ids) {
            result.add(asXML(id));
        }
        return result;
    }

    /** @return the XML ids of the elements, without the null ids */
    public static List<String> poAsXMLList1(Collection<Long> ids) {
        List<String> result = new ArrayList<>(ids.size());
        for (Long id : ids) {
            if (!isNull(id)) {
                result.add(asXML(id));
            }
        }
        return result;
    }

    /** @return the PO ids of the XML ids, {@link #NULLID_PO} for each null id */
    public static List<Long> xmlAsPOList0(Collection<String> xmlIds) {
        List<Long> result = new ArrayList<>(xmlIds.size());
        for (String xmlId : xmlIds) {
            result.add(asPO(xmlId));
        }
        return result;
    }

    /** @return the PO ids of the XML ids, {@link #NULLID_PO} for the null ids */
    public static Set<Long> xmlAsPOSet0(Collection<String> xmlIds) {
        // Doubled capacity keeps the default load factor from forcing a rehash. Ids of one element
        // collapse, so "4711" and "4711:3" give the single entry 4711, and all null ids give one
        // NULLID_PO.
        Set<Long> result = new HashSet<>(xmlIds.size() * 2);
        for (String xmlId : xmlIds) {
            result.add(asPO(xmlId));
        }
        return result;
    }

    /** @return the PO ids of the XML ids, without the null ids */
    public static Set<Long> xmlAsPOSet1(Collection<String> xmlIds) {
        Set<Long> result = new HashSet<>(xmlIds.size() * 2);
        for (String xmlId : xmlIds) {
            // The null check comes first, so null and empty ids add nothing; malformed ids still
            // throw.
            if (!isNull(xmlId)) {
                result.add(asPO(xmlId));
            }
        }
        return result;
    }
}
