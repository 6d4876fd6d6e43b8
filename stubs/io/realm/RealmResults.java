/*
 * Stands in for Realm's io.realm.RealmResults (realm-java 2.x). Realm's native engine cannot load
 * on this JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rows a query found, read-only. Results of an async query are empty and not loaded until the
 * main thread fills them in and calls the change listeners.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private List<E> mRows;
    private boolean mLoaded;
    private final List<RealmChangeListener<RealmResults<E>>> mListeners = new CopyOnWriteArrayList<>();

    RealmResults(List<E> rows, boolean loaded) {
        mRows = rows;
        mLoaded = loaded;
    }

    @Override
    public E get(int location) {
        return mRows.get(location);
    }

    @Override
    public int size() {
        return mRows.size();
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        mListeners.remove(listener);
    }

    void load(List<E> rows) {
        mRows = rows;
        mLoaded = true;
        for (RealmChangeListener<RealmResults<E>> listener : mListeners) {
            listener.onChange(this);
        }
    }

}
