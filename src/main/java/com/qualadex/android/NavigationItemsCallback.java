package com.qualadex.android;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by an activity that wants to hear about navigation item taps. NavigationItemAdapter
 * calls it before it changes the fragment.
 */
public interface NavigationItemsCallback {

    /**
     * Called when a navigation item is selected.
     *
     * @param navigationItemAsset the selected item
     */
    void onNavigationItemSelected(NavigationItemAsset navigationItemAsset);
}
