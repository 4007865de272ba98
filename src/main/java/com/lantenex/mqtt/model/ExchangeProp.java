/*
 * Maps one exchange definition, which Relation rows reference through a many-to-one: a name, a
 * type, the durable, autoDelete and internal flags, and Attr rows as arguments. The id is
 * generated by the database, and the boxed Boolean flags stay null until set. The argument set is
 * owned by Attr, loaded eagerly and fully cascaded.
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
public class ExchangeProp implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(nullable = false)
    private String exchangeName;

    /**
     * The 'topic' default exists only in generated DDL. Hibernate inserts the field value, so a
     * null type still fails the not-null constraint instead of falling back to 'topic'.
     */
    @Column(nullable = false, columnDefinition = "varchar(50) default 'topic'")
    private String type;

    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean durable;
    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean autoDelete;

    @Column(nullable = false, columnDefinition = "bit(1) default 0")
    private Boolean internal;

    /**
     * Arguments are linked through the exchangeProp field on Attr. Adding an Attr here without
     * setting that field leaves its foreign key empty, and the remove cascade deletes every
     * argument together with the exchange.
     */
    @OneToMany(mappedBy = "exchangeProp", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Set<Attr> arguments;

    public Integer getId() {
        return id;
    }

    public void setId(@Nonnull Integer id) {
        this.id = id;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean isDurable() {
        return durable;
    }

    public void setDurable(Boolean durable) {
        this.durable = durable;
    }

    public Boolean isAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(Boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public Boolean isInternal() {
        return internal;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }


    public Set<Attr> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "ExchangeProp{" +
                "id=" + id +
                ", exchangeName='" + exchangeName + '\'' +
                ", type=" + type +
                ", durable=" + durable +
                ", autoDelete=" + autoDelete +
                ", internal=" + internal +
                ", arguments=" + arguments +
                '}';
    }
}
