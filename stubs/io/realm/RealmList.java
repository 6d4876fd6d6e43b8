/*
 * Stands in for Realm's io.realm.RealmList (realm-java 2.x). Realm's native engine cannot load on this
 * JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A to-many link of a model. Copying an object into the store copies its lists too, storing any
 * element that is not stored yet.
 */
public class RealmList<E extends RealmModel> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
