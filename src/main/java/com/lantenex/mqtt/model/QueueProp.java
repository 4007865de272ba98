/*
 * Maps one queue definition: a name, the durable, exclusive and autoDelete flags, a set of routing
 * keys and a set of Attr arguments. Both sets are inverse sides keyed by a queueProp field on the
 * child, loaded eagerly and fully cascaded. Loading a queue therefore brings its keys and
 * arguments, and removing it deletes them. Relation rows point at it through a many-to-one.
 */
package com.lantenex.mqtt.model;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table
public class QueueProp implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(nullable = false)
    private String queueName;

    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean durable;
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean exclusive;
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean autoDelete;

    /**
     * RoutingKey.queueProp holds the join column, so a key belongs to this queue only once that
     * field is set. With the ALL cascade, persisting the queue also persists new keys in the set.
     */
    @OneToMany(mappedBy = "queueProp", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<RoutingKey> routingKeys;

    @OneToMany(mappedBy = "queueProp", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<Attr> arguments;

    @Override
    public String toString() {
        return "QueueProp{" +
                "id=" + id +
                ", queueName='" + queueName + '\'' +
                ", durable=" + durable +
                ", exclusive=" + exclusive +
                ", autoDelete=" + autoDelete +
                ", arguments=" + arguments +
                ", routingKeys=" + routingKeys +
                '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(@Nonnull Integer id) {
        this.id = id;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public Boolean isDurable() {
        return durable;
    }

    public void setDurable(Boolean durable) {
        this.durable = durable;
    }

    public Boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

    public Boolean isAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(Boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    /**
     * Both getters return the mapped set itself, so a caller editing it changes the collection
     * Hibernate tracks for this queue.
     */
    public Set<Attr> getArguments() {
        return arguments;
    }

    public Set<RoutingKey> getRoutingKeys() {
        return routingKeys;
    }
}
