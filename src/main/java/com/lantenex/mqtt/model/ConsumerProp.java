/*
 * Maps one consumer definition: the consumer class name, the tag, and the autoAck, noLocal and
 * exclusive flags, with a set of Attr rows as extra arguments. Relation rows refer to it through a
 * many-to-one. Each flag getter returns a boxed Boolean, so a caller that unboxes a field that was
 * never set gets a NullPointerException.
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
public class ConsumerProp implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(nullable = false)
    private String consumerClassName;

    /**
     * The bit(1) default 0 is used only in generated DDL and for rows inserted without the column;
     * Hibernate sends the field value, so the field must be non-null when persisted.
     */
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean autoAck;

    @Column(nullable = false)
    private String consumerTag;
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean noLocal;
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean exclusive;

    /**
     * Attr holds the foreign key through mappedBy, so an argument is linked only when its own
     * consumerProp is set. ALL cascades persist and remove to the arguments, and EAGER loads them
     * together with the consumer. There is no setter, so the set comes from loading.
     */
    @OneToMany(mappedBy = "consumerProp", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<Attr> arguments;


    @Override
    public String toString() {
        return "ConsumerProp{" +
                "id=" + id +
                ", consumerClassName='" + consumerClassName + '\'' +
                ", autoAck=" + autoAck +
                ", consumerTag='" + consumerTag + '\'' +
                ", noLocal=" + noLocal +
                ", exclusive=" + exclusive +
                ", arguments=" + arguments +
                '}';
    }

    public Integer getId() {
        return id;
    }

    public void setId(@Nonnull Integer id) {
        this.id = id;
    }

    public String getConsumerClassName() {
        return consumerClassName;
    }

    public void setConsumerClassName(String consumerClassname) {
        this.consumerClassName = consumerClassname;
    }

    public Boolean isAutoAck() {
        return autoAck;
    }

    public void setAutoAck(Boolean autoAck) {
        this.autoAck = autoAck;
    }


    public String getConsumerTag() {
        return consumerTag;
    }

    public void setConsumerTag(String consumerTag) {
        this.consumerTag = consumerTag;
    }

    public Boolean isNoLocal() {
        return noLocal;
    }

    public void setNoLocal(Boolean noLocal) {
        this.noLocal = noLocal;
    }

    public Boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

    public Set<Attr> getArguments() {
        return arguments;
    }

}
