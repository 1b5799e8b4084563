/*
 * Stand-in for Realm's RealmQuery: finds, among the objects of one class that the Realm stand-in
 * holds, one whose field equals a value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private Field field;
    private Object value;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        this.field = Realm.field(clazz, fieldName);
        this.value = value;
        return this;
    }

    public E findFirst() {
        for (E object : realm.all(clazz)) {
            if (Objects.equals(Realm.valueOf(field, object), value)) {
                return object;
            }
        }
        return null;
    }
}
