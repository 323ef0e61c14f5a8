package de.vw.exam.server.data.design.po.structure;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

/**
 * An element: what stays the same across all its versions.
 */
@Entity
@Table(name = "XmElmt")
public class XmElementPO {
    @Id
    private Long id;
    private String uuid;
    private Long domainId;
    private short lockv;

    /** The rights that users hold on the element, by user id. */
    @ElementCollection
    @CollectionTable(name = "XmAuthRelUser2Element", joinColumns = @JoinColumn(name = "elementId"))
    @MapKeyColumn(name = "userId")
    @Column(name = "authRight")
    private Map<Long, Short> userRights = new HashMap<>();
}
