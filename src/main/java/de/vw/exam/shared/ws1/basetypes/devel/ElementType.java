/*
 * Classifies an XML id by parsing it from the left. getPOIdEnd finds the leading decimal element
 * id. getFromId then reads the character after it and, after a '_', the code that follows, to pick
 * a constant. Each constant carries the ElementKind that IdUtil reports for it. The three element
 * parts also carry the code that partId appends when IdUtil builds a part id. The separators are
 * package-private, and IdUtil.getLocalId splits on the same ':'.
 */
package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

/**
 * What an XML id denotes. An XML id starts with the decimal id of an element (its PO id); what
 * follows says whether it denotes the element itself or a part of it:
 * <ul>
 * <li>nothing: the element ({@link #PO}), e.g. "4711"</li>
 * <li>":" and a local id: an argument of the operation ({@link #ARGUMENT}), e.g. "4711:3"</li>
 * <li>"_AD", "_SD" or "_PT": the activity diagram, sequence diagram or parameter table of the
 * element, e.g. "4711_AD"</li>
 * <li>"_" and any other code: an artificial operation that the element brings, e.g. "4711_Mg"
 * ({@link #ARTIFICIAL_OPERATION})</li>
 * <li>such an artificial operation id, ":" and a local id: an argument of the artificial
 * operation ({@link #ARTIFICIAL_OPERATION_ARGUMENT}), e.g. "4711_Ms:1"</li>
 * </ul>
 */
public enum ElementType {
    PO(null, null),
    ARGUMENT(ElementKind.ARGUMENT, null),
    ARTIFICIAL_OPERATION(ElementKind.ARTIFICIAL_OPERATION, null),
    ARTIFICIAL_OPERATION_ARGUMENT(ElementKind.ARGUMENT, null),
    ACTIVITY_DIAGRAM(ElementKind.ACTIVITY_DIAGRAM, "AD"),
    SEQUENCE_DIAGRAM(ElementKind.SEQUENCE_DIAGRAM, "SD"),
    PARAMETER_TABLE(ElementKind.PARAMETER_TABLE, "PT");

    /** Comes before the local id of an argument. */
    static final char LOCAL_ID_SEPARATOR = ':';
    /** Comes before the code of a part of an element. */
    static final char PART_SEPARATOR = '_';

    /**
     * Null only for PO; both argument types share ElementKind.ARGUMENT, so the kind alone does not
     * tell them apart.
     */
    private final ElementKind elementKind;
    /**
     * Set only for the diagram and table parts; null marks the types that ofPart skips and that
     * the code comparison in getFromId can never match.
     */
    private final String partCode;

    ElementType(ElementKind elementKind, String partCode) {
        this.elementKind = elementKind;
        this.partCode = partCode;
    }

    /** @return the type of the part of an element that the element kind names, or null */
    static ElementType ofPart(ElementKind partKind) {
        // Returns the first part type of the kind; PO and the argument and artificial operation
        // types have no part code and are never returned, so ElementKind.ARGUMENT gives null.
        for (ElementType type : values()) {
            if (type.partCode != null && type.elementKind == partKind) {
                return type;
            }
        }
        return null;
    }

    /** @return the XML id of this part of the element */
    String partId(String elementXmlId) {
        return elementXmlId + PART_SEPARATOR + partCode;
    }

    /**
     * @return what the XML id denotes, or null for a null or empty id
     * @throws IllegalArgumentException if the id does not start with an element id
     */
    public static ElementType getFromId(String xmlId) {
        if (xmlId == null || xmlId.isEmpty()) {
            return null;
        }
        int end = getPOIdEnd(xmlId);
        if (end == xmlId.length()) {
            return PO;
        }
        char separator = xmlId.charAt(end);
        if (separator == LOCAL_ID_SEPARATOR) {
            return ARGUMENT;
        }
        // Rejects a lone trailing '_', as in "4711_", and any other character after the digits, as
        // in "4711x".
        if (separator != PART_SEPARATOR || end + 1 == xmlId.length()) {
            throw new IllegalArgumentException("Malformed id '" + xmlId + "'");
        }
        String part = xmlId.substring(end + 1);
        // Checked before the part codes, so "4711_Ms:1" and even "4711_AD:1" count as artificial
        // operation arguments.
        if (part.indexOf(LOCAL_ID_SEPARATOR) >= 0) {
            return ARTIFICIAL_OPERATION_ARGUMENT;
        }
        for (ElementType type : values()) {
            if (part.equals(type.partCode)) {
                return type;
            }
        }
        // Any other non-empty code, such as "Mg" of "4711_Mg", is taken as an artificial
        // operation.
        return ARTIFICIAL_OPERATION;
    }

    /**
     * @return the index after the element id at the start of the XML id
     * @throws IllegalArgumentException if the id does not start with an element id
     */
    static int getPOIdEnd(String xmlId) {
        // An optional leading '-' is skipped before the digits: "-5_AD" ends at 2, while "-" alone
        // or "AD" throw since no digit follows.
        int end = xmlId.startsWith("-") ? 1 : 0;
        int start = end;
        while (end < xmlId.length() && Character.isDigit(xmlId.charAt(end))) {
            end++;
        }
        if (end == start) {
            throw new IllegalArgumentException("Malformed id '" + xmlId + "'");
        }
        return end;
    }

    /** @return the kind of what an id of this type denotes; null for an element itself */
    ElementKind getElementKind() {
        return elementKind;
    }
}
