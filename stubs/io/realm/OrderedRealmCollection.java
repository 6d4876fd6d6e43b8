/*
 * Stands in for Realm's io.realm.OrderedRealmCollection (realm-java 2.x). Realm's native engine cannot load on this
 * JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

import java.util.List;

/**
 * A list of stored objects in a fixed order, as RealmList and RealmResults are.
 */
public interface OrderedRealmCollection<E extends RealmModel> extends List<E> {
}
