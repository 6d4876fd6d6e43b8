/*
 * Stands in for Realm's io.realm.RealmObject (realm-java 2.x). Realm's native engine cannot load on
 * this JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of the models. An object that {@link RealmQuery#findFirstAsync()} returns starts
 * unloaded and is filled in on the main thread, which then calls its change listeners.
 */
public abstract class RealmObject implements RealmModel {

    private boolean mLoaded = true;
    private final List<RealmChangeListener<RealmModel>> mListeners = new CopyOnWriteArrayList<>();

    public final boolean isLoaded() {
        return mLoaded;
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!mListeners.contains(listener)) {
            mListeners.add((RealmChangeListener<RealmModel>) listener);
        }
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        mListeners.remove(listener);
    }

    void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    void notifyChangeListeners() {
        for (RealmChangeListener<RealmModel> listener : mListeners) {
            listener.onChange(this);
        }
    }

}
