/*
 * Stands in for Realm's io.realm.Case (realm-java 2.x). Realm's native engine cannot load on this
 * JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

/**
 * Whether string conditions compare letters with or without regard to case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
