/*
 * Persists one session row per string id, holding its user, last-use time, configuration, locale
 * and client id, with plain getters and setters and no logic of its own.
 */
package de.vw.exam.server.data.design.po.authorization;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A session of a user; refreshedTime is when it was last used, configId the model configuration
 * it works in.
 */
@Entity
@Table(name = "XmSession")
public class XmSessionPO {
    /**
     * Assigned by the caller through setId; the entity has no generated key.
     */
    @Id
    private String id;
    private long userId;
    /**
     * Mapped as a timestamp, so the time of day is kept along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date refreshedTime;
    /**
     * Boxed, so a session may have no configuration.
     */
    private Long configId;
    private String locale;
    private String clientUuid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getRefreshedTime() {
        return refreshedTime;
    }

    public void setRefreshedTime(Date refreshedTime) {
        this.refreshedTime = refreshedTime;
    }

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }
}
