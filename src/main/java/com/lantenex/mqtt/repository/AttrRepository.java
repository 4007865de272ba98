/*
 * Spring Data CRUD access to Attr rows, keyed by an Integer id.
 */
package com.lantenex.mqtt.repository;

import com.lantenex.mqtt.model.Attr;

import org.springframework.data.repository.CrudRepository;

public interface AttrRepository extends CrudRepository<Attr, Integer> {
}
