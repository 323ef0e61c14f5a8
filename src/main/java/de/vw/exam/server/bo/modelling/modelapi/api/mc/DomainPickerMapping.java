/*
 * Serializable wrapper around one version picker PO that gives access to the picker itself and,
 * through IdUtilPO.asPO, to its id in PO form.
 */
package de.vw.exam.server.bo.modelling.modelapi.api.mc;

import java.io.Serializable;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;

/**
 * The picker through which a version configuration sees a model domain.
 */
public class DomainPickerMapping implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Final and set only by the constructor, so a mapping keeps one picker for its whole life.
     */
    private final XmVersionPickerPO picker;

    public DomainPickerMapping(XmVersionPickerPO picker) {
        this.picker = picker;
    }

    public XmVersionPickerPO getPicker() {
        return picker;
    }

    /** @return the id of the picker, in PO form */
    public Long getPickerPOId() {
        return IdUtilPO.asPO(picker);
    }
}
