/*
 * Shares one thread-safe, process-wide set of names; the reference is implicitly public static
 * final.
 */
package com.lantenex.mqtt;

import com.google.common.collect.Sets;

import java.util.Set;

public interface DbConfigNames {

    static Set<String> configNames = Sets.newConcurrentHashSet();
}
