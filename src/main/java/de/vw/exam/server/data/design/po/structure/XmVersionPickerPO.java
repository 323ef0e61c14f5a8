package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A version picker: picks one version of each element it holds.
 */
@Entity
@Table(name = "XmVersionPicker")
public class XmVersionPickerPO {
    @Id
    private long id;
    @ManyToOne
    @JoinColumn(name = "elementId")
    private XmElementPO element;
}
