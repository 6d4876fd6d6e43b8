/*
 * Stands in for Realm's io.realm.RealmModel (realm-java 2.x). Realm's native engine cannot load on this
 * JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

/**
 * Marks a class whose objects the store can hold. RealmObject implements it.
 */
public interface RealmModel {
}
