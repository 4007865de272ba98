/*
 * Ties one bundle name to a queue, consumer, exchange and connection definition, plus its own Attr
 * arguments, so each row records one wiring. Each link is a many-to-one join column on this table
 * and is loaded eagerly, so reading a Relation fetches all four definitions along with their eager
 * child sets. Persisting or merging a Relation cascades to the linked definitions, so new
 * definitions can be saved through it, but their rows stay when the Relation is removed.
 */
package com.lantenex.mqtt.model;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table
public class Relation implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * The column is not null, so this must be set before persisting.
     */
    @Column(nullable = false)
    private String bundle;

    /**
     * The join column is written through this mapping, so the foreign key follows queueProp.
     */
    @ManyToOne(targetEntity = QueueProp.class, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.EAGER)
    @JoinColumn
    private QueueProp queueProp;

    @ManyToOne(targetEntity = ConsumerProp.class, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.EAGER)
    @JoinColumn
    private ConsumerProp consumerProp;


    @ManyToOne(targetEntity = ExchangeProp.class, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.EAGER)
    @JoinColumn
    private ExchangeProp exchangeProp;

    /**
     * Every cascade but remove works from this side, so removing a Relation keeps the linked
     * definition, which other relations may still share. The same holds for the three mappings
     * above.
     */
    @ManyToOne(targetEntity = ConnectionProp.class, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.EAGER)
    @JoinColumn
    private ConnectionProp connectionProp;

    /**
     * Unlike the four links, these arguments are owned, and the ALL cascade deletes them with the
     * relation. Attr holds the foreign key, so each Attr must have its relation field pointing
     * here to be linked.
     */
    @OneToMany(mappedBy = "relation", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<Attr> arguments;


    @Override
    public String toString() {
        return "Relation{" +
                ", bundle='" + bundle + '\'' +
                ", queueProp=" + queueProp +
                ", consumerProp=" + consumerProp +
                ", exchangeProp=" + exchangeProp +
                ", connectionProp=" + connectionProp +
                ", arguments=" + arguments +
                '}';
    }

    public ConsumerProp getConsumerProp() {
        return consumerProp;
    }

    public ExchangeProp getExchangeProp() {
        return exchangeProp;
    }

    public QueueProp getQueueProp() {
        return queueProp;
    }

    public ConnectionProp getConnectionProp() {
        return connectionProp;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The id is normally left null so the IDENTITY column can assign it on insert.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setQueueProp(QueueProp queueProp) {
        this.queueProp = queueProp;
    }

    public void setConsumerProp(ConsumerProp consumerProp) {
        this.consumerProp = consumerProp;
    }

    public void setExchangeProp(ExchangeProp exchangeProp) {
        this.exchangeProp = exchangeProp;
    }

    public void setConnectionProp(ConnectionProp connectionProp) {
        this.connectionProp = connectionProp;
    }

    /**
     * Stores the caller's set as it is; each Attr in it must also point back to this relation for
     * the link to be saved.
     */
    public void setArguments(Set<Attr> arguments) {
        this.arguments = arguments;
    }

    public Set<Attr> getArguments() {
        return arguments;
    }
}
