package de.vw.exam.server.data.design.po.generatordata;

import de.vw.exam.server.data.design.po.types.IdSubGenerator;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The rebuild state of a sub-generator for a configuration or picker.
 */
@Entity
@Table(name = "XmGenSubState")
public class XmSubGeneratorStatePO {
    @EmbeddedId
    private IdSubGenerator id;
    private char rebuildAll;
    private long schedule;
}
