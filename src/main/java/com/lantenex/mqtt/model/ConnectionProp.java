/*
 * Maps a table of broker connection settings: virtual host, host, port, credentials, timeout and
 * recovery options, plus an availability flag. Relation rows point at these records through a
 * many-to-one join column, so one connection row can serve many relations. The id is generated by
 * the database, and toString masks the password. Access is by field because @Id sits on a field,
 * so getter and setter names such as getAvailable do not affect column names.
 */
package com.lantenex.mqtt.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * At most one row may exist per host, port and virtual combination, and the database rejects a
 * duplicate at flush or commit. The names here are column names, which default to the field names.
 */
@Entity
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"_host", "_port", "_virtual"})})
public class ConnectionProp implements Serializable {

    // With IDENTITY the value stays null until the insert runs, so new instances cannot be told
    // apart by id before a flush.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(nullable = false)
    private String _virtual;
    @Column(nullable = false)
    private String _host;
    @Column(nullable = false)
    private Integer _port;
    @Column(nullable = false)
    private Integer connectionTimeout;
    @Column(nullable = false)
    private String user;
    @Column(nullable = false)
    private String pwd;
    @Column(nullable = false)
    private Integer networkRecoveryInterval;
    @Column(nullable = false)
    private Boolean automaticRecoveryEnabled;

    // Hibernate writes every mapped column on insert, so a null here breaks the not-null rule; the
    // DDL default only applies to rows inserted without this column.
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean isAvailable;

    @Override
    public String toString() {
        return "ConnectionProp{" +
                "id=" + id +
                ", _virtual='" + _virtual + '\'' +
                ", _host='" + _host + '\'' +
                ", _port=" + _port +
                ", connectionTimeout=" + connectionTimeout +
                ", user='" + user + '\'' +
                ", pwd='******'" +
                ", networkRecoveryInterval=" + networkRecoveryInterval +
                ", automaticRecoveryEnabled=" + automaticRecoveryEnabled +
                ", isAvailable=" + isAvailable +
                '}';
    }

    public Boolean getAutomaticRecoveryEnabled() {
        return automaticRecoveryEnabled;
    }

    public void setAutomaticRecoveryEnabled(Boolean automaticRecoveryEnabled) {
        this.automaticRecoveryEnabled = automaticRecoveryEnabled;
    }

    public Integer getId() {
        return id;
    }

    public void setId(@Nonnull Integer id) {
        this.id = id;
    }

    public String get_virtual() {
        return _virtual;
    }

    public void set_virtual(String _virtual) {
        this._virtual = _virtual;
    }

    public String get_host() {
        return _host;
    }

    public void set_host(String _host) {
        this._host = _host;
    }

    public Integer get_port() {
        return _port;
    }

    public void set_port(Integer _port) {
        this._port = _port;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public Integer getNetworkRecoveryInterval() {
        return networkRecoveryInterval;
    }

    public void setNetworkRecoveryInterval(Integer networkRecoveryInterval) {
        this.networkRecoveryInterval = networkRecoveryInterval;
    }

    public Boolean getAvailable() {
        return isAvailable;
    }

    public void setAvailable(Boolean available) {
        isAvailable = available;
    }
}
