/*
 * Spring Data CRUD access to ConsumerProp rows, keyed by an Integer id.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.ConsumerProp;

import org.springframework.data.repository.CrudRepository;

public interface ConsumerPropRepository extends CrudRepository<ConsumerProp, Integer> {
}
