/*
 * Maps one row per obsolete marking, identified by four columns together: the change-log entry,
 * the configuration or picker, the sub-generator and the action scope. The nested Key is the JPA
 * id class, so its fields must match the @Id fields by name and type. Its equals and hashCode
 * cover all four values, so a lookup by key finds exactly one row.
 */
package de.vw.exam.server.data.design.po.generatordata;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * That a change-log entry is obsolete for a rebuild-all task of a sub-generator.
 */
@Entity
@Table(name = "XmCLEObsolete")
@IdClass(XmCLEObsoletePO.Key.class)
public class XmCLEObsoletePO {
    @Id
    private long changeLogEntryId;
    @Id
    private long configOrPickerId;
    @Id
    private short subGeneratorId;
    @Id
    private char actionScope;

    /** The key of a relation. */
    public static class Key implements Serializable {
        private static final long serialVersionUID = 1L;

        private long changeLogEntryId;
        private long configOrPickerId;
        private short subGeneratorId;
        private char actionScope;

        @Override
        public boolean equals(Object obj) {
            // A null, or an object that is not a Key, is never equal.
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return other.changeLogEntryId == changeLogEntryId && other.configOrPickerId == configOrPickerId
                    && other.subGeneratorId == subGeneratorId && other.actionScope == actionScope;
        }

        @Override
        public int hashCode() {
            return Objects.hash(changeLogEntryId, configOrPickerId, subGeneratorId, actionScope);
        }
    }
}
