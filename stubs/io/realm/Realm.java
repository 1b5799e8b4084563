/*
 * Stand-in for Realm (io.realm:realm-android-library is Android-native and can't load on the JVM):
 * one in-memory store of Realm objects by class, each kept under its @PrimaryKey value.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Realm DEFAULT = new Realm();

    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    //stores the object, replacing the stored one with the same primary key
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = field(object.getClass(), null);
        tables.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(valueOf(key, object), object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        return new ArrayList<>((Collection<E>) tables.getOrDefault(clazz, Map.of()).values());
    }

    //the field of that name, or the @PrimaryKey field where the name is null
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (name == null ? f.isAnnotationPresent(PrimaryKey.class) : f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no field " + (name == null ? "@PrimaryKey" : name));
    }

    static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
