/*
 * Spring Data access to Relation rows, keyed by the composite RelationID.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.Relation;
import com.lantenex.mqtt.model.RelationID;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface RelationRepository extends CrudRepository<Relation, RelationID> {
    List<Relation> findAllByBundle(String bundle);

    /**
     * The underscore makes Spring traverse queueProp to its id, and the next two queries work the
     * same way.
     */
    List<Relation> findByQueueProp_id(int id);

    List<Relation> findByConsumerProp_id(int id);

    List<Relation> findByExchangeProp_id(int id);
}
