/*
 * Spring Data CRUD access to QueueProp rows, keyed by an Integer id.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.QueueProp;

import org.springframework.data.repository.CrudRepository;

public interface QueuePropRepository extends CrudRepository<QueueProp, Integer> {
}
