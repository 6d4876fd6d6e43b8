/*
 * Stands in for Realm's io.realm.RealmChangeListener (realm-java 2.x). Realm's native engine cannot load on this
 * JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

/**
 * Called on the main thread when an async query has delivered its results into the object or
 * collection that the listener was added to.
 */
public interface RealmChangeListener<T> {

    void onChange(T element);

}
