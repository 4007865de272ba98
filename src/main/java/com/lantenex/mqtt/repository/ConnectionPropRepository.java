/*
 * Spring Data access to ConnectionProp rows, keyed by an Integer id.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.ConnectionProp;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ConnectionPropRepository extends CrudRepository<ConnectionProp, Integer> {
    /**
     * Narrows the inherited Iterable result to a List.
     */
    @Override
    List<ConnectionProp> findAll();

    /**
     * Derived query returning only rows whose isAvailable is true.
     */
    List<ConnectionProp> findAllByIsAvailableTrue();
}
