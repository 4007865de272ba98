/*
 * Maps one routing key name that belongs to a queue; this side holds the join column behind
 * QueueProp.routingKeys. The many-to-one has no cascade, so the queue must already be persisted or
 * be saved by cascade from QueueProp. The default eager fetch loads the queue with each key.
 */
package com.lantenex.mqtt.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table
public class RoutingKey implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;


    /**
     * The column is not null, so a null key name fails at insert.
     */
    @Column(nullable = false)
    private String keyName;

    @ManyToOne()
    @JoinColumn()
    private QueueProp queueProp;

    @Override
    public String toString() {
        return "RoutingKey{" +
                "id=" + id +
                ", keyName='" + keyName + '\'' +
                ", queueProp=" + queueProp +
                '}';
    }

    public QueueProp getQueueProp() {
        return queueProp;
    }

    public void setQueueProp(QueueProp queueProp) {
        this.queueProp = queueProp;
    }

    public Integer getId() {
        return id;
    }

    public void setId(@Nonnull Integer rkId) {
        this.id = rkId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
}
