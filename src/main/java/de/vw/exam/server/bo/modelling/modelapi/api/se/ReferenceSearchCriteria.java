/*
 * Serializable holder of a reference search: the referred element as an XML id, which can be read
 * back in PO form, and the set of operation implementation forms to search. These come on top of
 * the inherited kinds and start packages.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.se;

import de.vw.exam.server.data.design.po.types.XmImplementedAsKind;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Criteria of the search for the implementations that refer to one element: operation
 * implementations, test and admin cases and test sequences with a relation to it. For operation
 * implementations, the implementation forms say which are searched; both are searched unless set
 * otherwise.
 */
public class ReferenceSearchCriteria extends AbstractSearchCriteria {

    private static final long serialVersionUID = 1L;

    private String elementId;
    /**
     * Starts with both forms; the set is final, so setImplementedAs changes it in place and
     * getImplementedAs returns it live, and null or an empty collection leaves it empty.
     */
    private final Set<XmImplementedAsKind> implementedAs =
            EnumSet.of(XmImplementedAsKind.PYTHON_BODY, XmImplementedAsKind.SEQUENCE_DIAGRAM);

    /** @return the XML id of the referred element */
    public String getElementId() {
        return elementId;
    }

    /** Sets the XML id of the referred element; for a part of an element, its element counts. */
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    /** @return the PO id of the referred element, the null id when none is set */
    public Long getElementIdPO() {
        // Converted from the stored XML id on every call with nothing cached, so it follows
        // setElementId.
        return IdUtil.asPO(elementId);
    }

    /** @return the implementation forms of operations that are searched */
    public Set<XmImplementedAsKind> getImplementedAs() {
        return implementedAs;
    }

    /** Replaces the implementation forms of operations that are searched; null clears them. */
    public void setImplementedAs(Collection<XmImplementedAsKind> implementedAs) {
        this.implementedAs.clear();
        if (implementedAs != null) {
            this.implementedAs.addAll(implementedAs);
        }
    }
}
