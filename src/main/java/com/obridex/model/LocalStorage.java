/*
 * Process-wide key-value store held in a single HashMap. Values come back as Object for the caller
 * to cast, a missing key returns null, and putting an existing key replaces its value.
 */
package com.obridex.model;

import java.util.HashMap;
import java.util.Map;

public class LocalStorage {
    private static final LocalStorage ourInstance = new LocalStorage();

    private Map<String, Object> dataStore;

    public static LocalStorage getInstance() {
        return ourInstance;
    }

    private LocalStorage() {
        dataStore = new HashMap<>();
    }

    public void put(String name, Object data) {
        dataStore.put(name, data);
    }

    public Object get(String name) {
        return dataStore.get(name);
    }

    public void clear() {
        dataStore.clear();
    }
}
