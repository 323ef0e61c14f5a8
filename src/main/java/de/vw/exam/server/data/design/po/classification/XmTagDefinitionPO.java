/*
 * Holds the detail of a tag definition version: the kind of value its tags take and a default held
 * as unbounded text.
 */
package de.vw.exam.server.data.design.po.classification;

import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.shared.ws1.basetypes.TagDefType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Detail of a tag definition version: the kind of its tag's values, and the value the tag takes
 * where a stereotype assignment gives none.
 */
@Entity
@Table(name = "XmElmtTagDefinition")
public class XmTagDefinitionPO extends XmElementDetailPO {
    /** A text that may hold links to elements. */
    @Column(columnDefinition = "text")
    private String defaultValue;

    /** The kind of the tag's values, by its ordinal. */
    private TagDefType tagKind;

    /**
     * This class has no setter for the kind. The kind is stored by ordinal, so reordering
     * TagDefType changes what the stored rows mean.
     */
    public TagDefType getTagKind() {
        return tagKind;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
