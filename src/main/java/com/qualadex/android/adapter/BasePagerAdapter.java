/*
 * Holds the asset list shared by the pager adapters, whose size is the page count. It gives
 * subclasses the navigation item, context and fragment manager, plus helpers that tell whether a
 * page has neighbours. Subclasses build pages through getItem on the state-saving fragment pager,
 * and setAssets swaps the list and refreshes the pager.
 */
package com.qualadex.android.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

abstract public class BasePagerAdapter extends FragmentStatePagerAdapter {
    protected FragmentManager mFragmentManager;
    protected Context mContext;
    protected NavigationItemAsset mNavigationItemAsset;

    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                            @NonNull NavigationItemAsset navigationItemAsset) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    /**
     * Defaults: no page drawable here, and 0 from getTabCustomView below.
     */
    @Nullable
    public Drawable getPageDrawable(int position) {
        return null;
    }

    public int getTabCustomView() {
        return 0;
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so getCount follows that list's size.
     */
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        mAssets = assets;
        notifyDataSetChanged();
    }

    public @NonNull ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    /**
     * True while another page follows: with count 3, position 1 gives 2 < 3, which is true, and
     * position 2 gives false.
     */
    public boolean hasNext(int count, int position) {
        Debug.v();
        return (position + 1) < count;
    }

    public boolean hasPrevious(int position) {
        Debug.v();
        return position > 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Debug.v();
    }
}
