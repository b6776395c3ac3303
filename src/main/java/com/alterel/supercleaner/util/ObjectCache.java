/*
 * Process-wide key-to-object store held by an eagerly created singleton and backed by a HashMap.
 */
package com.alterel.supercleaner.util;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
    private static ObjectCache shared = new ObjectCache();
    private final Map<String, Object> entries = new HashMap<>();

    public static ObjectCache getInstance() {
        return shared;
    }

    private ObjectCache() {
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public void clear() {
        entries.clear();
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Unlike get(), this tells a key mapped to null apart from a key that is absent.
     */
    public boolean contains(String key) {
        return entries.containsKey(key);
    }
}
