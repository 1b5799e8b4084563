/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: the key and value of one node as read.
 */
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    //a String, number, Boolean or Map; null where the node is missing
    public Object getValue() {
        return value;
    }

    //the value as the type that the indicator's subclass names
    public <T> T getValue(GenericTypeIndicator<T> t) {
        Type type = ((ParameterizedType) t.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return FirebaseDatabase.MAPPER.convertValue(value, FirebaseDatabase.MAPPER.constructType(type));
    }
}
