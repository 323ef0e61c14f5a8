/*
 * Maps the many-to-many link between change-log entries and missions as rows of two ids, which
 * together form the key of the nested Key class. The two bulk deletes drop links by either side.
 * XmMissionPO.deleteAllOrphans then removes the missions that no link names any more.
 */
package de.vw.exam.server.data.design.po.generatordata;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * That a change-log entry caused a mission.
 */
@Entity
@Table(name = "XmRelChange2Mission")
@IdClass(XmRelChange2MissionPO.Key.class)
@NamedQueries({
    @NamedQuery(name = "XmRelChange2MissionPO.deleteByMissionIds",
            query = "DELETE FROM XmRelChange2MissionPO r WHERE r.missionId IN (:id)"),
    @NamedQuery(name = "XmRelChange2MissionPO.deleteByChangeLogEntryIds",
            query = "DELETE FROM XmRelChange2MissionPO r WHERE r.changeLogEntryId IN (:id)") })
public class XmRelChange2MissionPO {
    @Id
    private long changeLogEntryId;
    @Id
    private long missionId;

    /** The key of a relation. */
    public static class Key implements Serializable {
        private static final long serialVersionUID = 1L;

        private long changeLogEntryId;
        private long missionId;

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Key && ((Key) obj).changeLogEntryId == changeLogEntryId
                    && ((Key) obj).missionId == missionId;
        }

        @Override
        public int hashCode() {
            // For example, entry 1 and mission 2 give 1 * 31 + 2 = 33, while swapping the ids
            // gives 2 * 31 + 1 = 63, so the order of the pair matters.
            return Long.hashCode(changeLogEntryId) * 31 + Long.hashCode(missionId);
        }
    }
}
