/*
 * Embeddable composite key of one line of a version configuration, with localId mapped to the
 * column id. The configuration id is fixed once the key is constructed, while setLocalId can
 * renumber the line. Line numbers must fit a short, which goes up to 32767.
 */
package de.vw.exam.server.data.design.po.types;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Id of a line of a version configuration: the configuration and the number of the line within it
 * (column id).
 */
@Embeddable
public class IdVersionConfigLine implements Serializable {
    private static final long serialVersionUID = 1L;

    private long configId;
    @Column(name = "id")
    private short localId;

    public IdVersionConfigLine() {
    }

    public IdVersionConfigLine(long configId, short localId) {
        this.configId = configId;
        this.localId = localId;
    }

    public long getConfigId() {
        return configId;
    }

    public short getLocalId() {
        return localId;
    }

    public void setLocalId(short localId) {
        this.localId = localId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IdVersionConfigLine)) {
            return false;
        }
        IdVersionConfigLine other = (IdVersionConfigLine) obj;
        // Two keys are equal only when both the configuration and the line number match.
        return configId == other.configId && localId == other.localId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(configId, localId);
    }

    @Override
    public String toString() {
        return "IdVersionConfigLine" + Arrays.asList(configId, localId);
    }
}
