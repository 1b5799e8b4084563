/*
 * Stand-in for Realm's RealmObject (io.realm:realm-android-library is Android-native and can't load
 * on the JVM): the base of the app's Realm models.
 */
package io.realm;

public abstract class RealmObject {
}
