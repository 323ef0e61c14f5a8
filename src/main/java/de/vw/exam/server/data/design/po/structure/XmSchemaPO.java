/*
 * Maps the XmSchema table with an int key; the schema version string and the maintenance flag have
 * getters only, so this entity is only read.
 */
package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The schema row of a model: its schema version and whether it is under maintenance.
 */
@Entity
@Table(name = "XmSchema")
public class XmSchemaPO {
    @Id
    private int id;
    private String schemaVersion;
    private boolean maintenance;

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public boolean isMaintenance() {
        return maintenance;
    }
}
