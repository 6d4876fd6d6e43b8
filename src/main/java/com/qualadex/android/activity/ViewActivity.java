/*
 * Minimal host activity that inflates the main layout, keeps its coordinator layout and lets
 * FragmentFactory place the fragment for the navigation item.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * Simplest activity that hosts "com.qualadex.android.fragment".
 *
 */
public class ViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        /* Coordinator layout */
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        // The fragment is placed only on a fresh start; after a restore the fragment manager
        // re-attaches the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
             FragmentFactory.setFragment(this, mNavigationItemAsset, null);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }
}
