/*
 * Stands in for Realm's io.realm.RealmRecyclerViewAdapter (realm-android-adapters 2.x), which is
 * built on the Realm library that cannot load on this JVM.
 */
package io.realm;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a list of stored objects. With autoUpdate, it redraws when query
 * results that it shows are loaded.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final boolean mAutoUpdate;
    private final RealmChangeListener<RealmResults<T>> mListener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> results) {
            notifyDataSetChanged();
        }
    };
    @Nullable
    private OrderedRealmCollection<T> mData;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        mAutoUpdate = autoUpdate;
        mData = data;
        listen(data, true);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return mData;
    }

    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        listen(mData, false);
        mData = data;
        listen(data, true);
        notifyDataSetChanged();
    }

    private void listen(@Nullable OrderedRealmCollection<T> data, boolean add) {
        if (mAutoUpdate && data instanceof RealmResults) {
            RealmResults<T> results = (RealmResults<T>) data;
            if (add) {
                results.addChangeListener(mListener);
            } else {
                results.removeChangeListener(mListener);
            }
        }
    }

}
