/*
 * Collects referenced element ids: a text is scanned by TextWithLinksUtil, and an SO tree is
 * walked object by object, where each single-valued string attribute is classified only by its
 * name, whatever its class. The two name sets decide whether the whole value is converted with
 * IdUtil.asPO, skipped, or scanned for links.
 */
package de.vw.exam.server.data.design.so.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

import de.vw.exam.shared.common.util.TextWithLinksUtil;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

/**
 * Finds the elements that a text or an SO refers to. A text refers to the elements it links to.
 * An SO refers to the elements whose XML ids its id attributes hold, and to those that its other
 * text attributes link to; the attributes that hold local ids (of steps, nodes, lifelines,
 * arguments and calls) refer to nothing.
 */
public final class ReferenceFinderFactory {
    /** The attributes of the SOs whose whole value is the XML id of an element. */
    private static final Set<String> ID_ATTRIBUTES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "attrId", "calledElementId", "clazz", "clazzId", "defaultLiteral", "enumType", "eventId", "examId",
            "id", "implementation", "interface", "mcRef", "operation", "operationId", "paramId", "parameterSetId",
            "Ref", "ref", "shortNameId", "stereoId", "syncConfigRef", "tagDefId", "testFlow", "testFlowId",
            "toElementId")));

    /** The attributes of the SOs that hold local ids or call ids, which name no element. */
    private static final Set<String> LOCAL_ID_ATTRIBUTES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "argumentLocalId", "callID", "localId", "targetLifeline", "toNode")));

    private ReferenceFinderFactory() {
    }

    /**
     * @param object a text, an SO (with everything it contains), or null
     * @return a new modifiable set of the ids (PO form) of the elements the object refers to, without
     *         the null id; empty for null and for other objects
     * @throws IllegalArgumentException if an id attribute holds no XML id
     */
    public static Set<Long> collectReferences(Object object) {
        Set<Long> references = new HashSet<>();
        if (object instanceof String) {
            addLinks((String) object, references);
        } else if (object instanceof EObject) {
            EObject root = (EObject) object;
            // eAllContents excludes the object itself, so its own attributes are read separately
            // first.
            addReferences(root, references);
            for (Iterator<EObject> it = root.eAllContents(); it.hasNext();) {
                addReferences(it.next(), references);
            }
        }
        // Removing at the end drops the null id whichever way it entered, through a link or an
        // attribute.
        references.remove(IdUtil.NULLID_PO);
        return references;
    }

    private static void addReferences(EObject so, Set<Long> references) {
        for (EAttribute attribute : so.eClass().getEAllAttributes()) {
            // Many-valued attributes and non-string types such as booleans, ints and enums are
            // never scanned.
            if (attribute.isMany() || attribute.getEAttributeType().getInstanceClass() != String.class) {
                continue;
            }
            String name = attribute.getName();
            String value = (String) so.eGet(attribute);
            // E.g. an operation call node with clazzId X and operationId Y yields asPO(X) and
            // asPO(Y), while its localId is skipped.
            if (ID_ATTRIBUTES.contains(name)) {
                if (!IdUtil.isNull(value)) {
                    references.add(IdUtil.asPO(value));
                }
            } else if (!LOCAL_ID_ATTRIBUTES.contains(name)) {
                // Every other string attribute, such as an edge's guardCondition or an argument
                // value's value, is treated as text with links.
                addLinks(value, references);
            }
        }
    }

    private static void addLinks(String text, Set<Long> references) {
        // Each linked XML id is converted to its PO form; repeated links collapse in the set.
        for (String xmlId : TextWithLinksUtil.getReferences(text)) {
            references.add(IdUtil.asPO(xmlId));
        }
    }
}
