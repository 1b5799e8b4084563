/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served and
 * its server can't be had here): one in-memory tree of maps, strings, numbers and booleans.
 * Objects are turned into that tree, and back, by Jackson.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Object converted = MAPPER.convertValue(value, Object.class);
        if (path.isEmpty()) {
            root = converted;
            return;
        }
        if (!(root instanceof Map)) {
            root = new LinkedHashMap<String, Object>();
        }
        Map<String, Object> node = (Map<String, Object>) root;
        for (String key : path.subList(0, path.size() - 1)) {
            Object child = node.get(key);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(key, child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (converted == null) {
            // Removing a node's last child leaves its parent as an empty map in this stub, so a
            // read there gives an empty map. Firebase drops childless nodes and gives null.
            node.remove(last);
        } else {
            node.put(last, converted);
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }
}
