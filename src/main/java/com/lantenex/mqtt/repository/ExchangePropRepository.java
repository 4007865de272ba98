/*
 * Spring Data CRUD access to ExchangeProp rows, keyed by an Integer id.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.ExchangeProp;

import org.springframework.data.repository.CrudRepository;

public interface ExchangePropRepository extends CrudRepository<ExchangeProp, Integer> {
}
