/*
 * Maps a table with one row per hash value; the hash itself is the primary key and the only
 * column.
 */
package de.vw.exam.server.data.design.po.generatordata;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One value of the mission lock hashes: reserving missions locks the rows of their hashes.
 */
@Entity
@Table(name = "XmGenMissionHash")
public class XmMissionHashPO {
    @Id
    private long hash;
}
