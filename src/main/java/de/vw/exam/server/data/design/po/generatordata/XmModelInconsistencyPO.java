package de.vw.exam.server.data.design.po.generatordata;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An inconsistency a sub-generator found in an element version, or in a configuration or picker.
 */
@Entity
@Table(name = "XmGenModelInconsistency")
public class XmModelInconsistencyPO {
    @Id
    private long id;
    private long elementId;
    private Integer branchId;
    private Integer versionId;
    private Long configOrPickerId;
}
