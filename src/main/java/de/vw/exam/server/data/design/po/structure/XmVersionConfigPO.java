package de.vw.exam.server.data.design.po.structure;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A version configuration.
 */
@Entity
@Table(name = "XmVersionConfig")
public class XmVersionConfigPO {
    @Id
    private long id;
    /** The VersionConfigPropertiesSO, as XML text. */
    @Column(columnDefinition = "text")
    private String properties;

    public long getId() {
        return id;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
