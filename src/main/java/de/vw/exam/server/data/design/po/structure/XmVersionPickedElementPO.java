package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdPickerElementRelation;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The version of an element that a version picker picks.
 */
@Entity
@Table(name = "XmVersionRelPicker2Element")
public class XmVersionPickedElementPO {
    @EmbeddedId
    private IdPickerElementRelation id;
    private int branchId;
    private int versionId;
    private boolean deleted;
}
