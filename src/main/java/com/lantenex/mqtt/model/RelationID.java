/*
 * A plain value object that bundles four definition ids, for the queue, consumer, exchange and
 * connection, the same four a Relation links to. Equality and hash code use all four ids, so two
 * instances with matching ids act as one key in sets and maps. It is Serializable and has a
 * no-argument constructor alongside the full one.
 */
package com.lantenex.mqtt.model;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;

public class RelationID implements Serializable {

    public RelationID() {

    }

    @Override
    public String toString() {
        return "RelationID{" +
                "queueProp_id=" + queueProp_id +
                ", consumerProp_id=" + consumerProp_id +
                ", exchangeProp_id=" + exchangeProp_id +
                ", connectionProp_id=" + connectionProp_id +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof check, rather than a class comparison, lets a subclass instance compare
        // equal.
        if (!(o instanceof RelationID)) return false;
        RelationID that = (RelationID) o;
        // Objects.equals treats two nulls as equal. For example, (1, 2, 3, null) equals (1, 2, 3,
        // null) but not (1, 2, 3, 4).
        return Objects.equals(getQueueProp_id(), that.getQueueProp_id()) &&
                Objects.equals(getConsumerProp_id(), that.getConsumerProp_id()) &&
                Objects.equals(getExchangeProp_id(), that.getExchangeProp_id()) &&
                Objects.equals(getConnectionProp_id(), that.getConnectionProp_id());
    }

    @Override
    public int hashCode() {
        // This matches equals, so equal instances hash the same. The setters change these fields,
        // so changing an instance that is already a key in a HashSet or HashMap leaves it in the
        // wrong bucket.
        return Objects.hash(getQueueProp_id(), getConsumerProp_id(), getExchangeProp_id(), getConnectionProp_id());
    }

    public Integer getConnectionProp_id() {
        return connectionProp_id;
    }

    public void setConnectionProp_id(@Nonnull Integer connectionProp_id) {
        this.connectionProp_id = connectionProp_id;
    }

    public RelationID(Integer queueProp_id, Integer consumerProp_id, Integer exchangeProp_id, Integer connectionProp_id) {
        this.queueProp_id = queueProp_id;
        this.consumerProp_id = consumerProp_id;
        this.exchangeProp_id = exchangeProp_id;
        this.connectionProp_id = connectionProp_id;
    }

    private Integer queueProp_id;
    private Integer consumerProp_id;
    private Integer exchangeProp_id;
    private Integer connectionProp_id;


    public Integer getQueueProp_id() {
        return queueProp_id;
    }

    public void setQueueProp_id(@Nonnull Integer queueProp_id) {
        this.queueProp_id = queueProp_id;
    }

    public Integer getConsumerProp_id() {
        return consumerProp_id;
    }

    public void setConsumerProp_id(@Nonnull Integer consumerProp_id) {
        this.consumerProp_id = consumerProp_id;
    }

    public Integer getExchangeProp_id() {
        return exchangeProp_id;
    }

    public void setExchangeProp_id(@Nonnull Integer exchangeProp_id) {
        this.exchangeProp_id = exchangeProp_id;
    }
}
