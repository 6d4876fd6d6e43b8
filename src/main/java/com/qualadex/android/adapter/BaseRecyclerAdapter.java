/*
 * Base for recycler adapters with a single view type. Every position reports TYPE_ITEM, creating a
 * holder goes to createViewHolderItem and binding goes to bindItemView. Subclasses supply those
 * two steps plus updateList to load their data.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;

import java.util.ArrayList;

abstract public class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 1;

    public LayoutInflater mLayoutInflater;
    public Context mContext;

    public BaseRecyclerAdapter(Context context) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored because getItemViewType never returns anything but TYPE_ITEM.
        return createViewHolderItem(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Debug.v(position);

        bindItemView(holder, position);
    }

    /**
     * Every position returns the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    abstract protected RecyclerView.ViewHolder createViewHolderItem(ViewGroup parent);
    abstract protected void bindItemView(RecyclerView.ViewHolder holder, int position);
    abstract public <T extends BaseAsset> void updateList(ArrayList<T> items);
}
