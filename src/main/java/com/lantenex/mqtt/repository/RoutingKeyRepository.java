/*
 * Spring Data CRUD access to RoutingKey rows, keyed by an Integer id.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.RoutingKey;

import org.springframework.data.repository.CrudRepository;

public interface RoutingKeyRepository extends CrudRepository<RoutingKey, Integer> {
}
