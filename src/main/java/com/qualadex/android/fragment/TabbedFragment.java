/*
 * Hosts one child fragment inside a container and uses the child fragment manager's back stack for
 * navigation within the tab. FragmentFactory chooses the first child from the navigation item.
 * Every back-stack change, and every options-menu creation, refreshes the host activity's up arrow
 * and toolbar title. The up button pops one child entry, and mContext is cast to HomeActivity, so
 * the host must be one.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class TabbedFragment extends BaseFragment {

    /**
     * Constructors
     */

    /**
     * Creates a new instance.
     *
     * @param navigationItemAsset The NavigationItemAsset to display for this fragment.
     * @return TabbedFragment instance.
     */
    public static TabbedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        TabbedFragment fragment = new TabbedFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Callbacks
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Registered in onCreate so that every push or pop on the child back stack updates the up
        // arrow and title.
        mChildFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateHomeAsUp();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_tabbed_container, container, false);

        // Load fragment.
        if (savedInstanceState == null) {
            Fragment fragment = FragmentFactory.getFragment((Activity) mContext, mNavigationItemAsset);
            if (fragment != null) {
                mChildFragmentManager
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitAllowingStateLoss();
            }
        }

        return mView;
    }

    @Override
    public void updateView(int dataId) {
        // No updates needed...
    }

    @Override
    public void onClick(View view) {
        // No clicks to process...
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();
        this.updateHomeAsUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        boolean result;
        int id = item.getItemId();
        switch (id) {
            // Handled as consumed even when navigateBack finds nothing to pop.
            case android.R.id.home:
                Debug.v();
                navigateBack();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * UI
     */

    public boolean navigateBack() {
        // Returns true only when a child back-stack entry was popped; false means the stack was
        // already empty.
        Debug.v();
        boolean result = false;
        if (mChildFragmentManager != null) {
            int backStackCount = mChildFragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                mChildFragmentManager.popBackStack();
                result = true;
            }
        }
        Debug.v(result);
        return result;
    }

    private void updateHomeAsUp() {
        Debug.v();
        int backStackCount = mChildFragmentManager.getBackStackEntryCount();
        String name = mNavigationItemAsset.getName();
        // The title comes from the visible child's getToolbarTitle when a child exists, and
        // otherwise from the navigation item's name. The cast assumes the container child is a
        // BaseFragment.
        BaseFragment baseFragment = (BaseFragment) mChildFragmentManager.findFragmentById(R.id.container);
        if (baseFragment != null) {
            name = baseFragment.getToolbarTitle();
        }

        Debug.v("name: %s, backStackCount: %d", name, backStackCount);
        HomeActivity homeActivity = (HomeActivity) mContext;
        // The up arrow is shown only while at least one child entry is on the back stack.
        homeActivity.showHomeAsUp(backStackCount > 0);
        homeActivity.setToolbarTitle(name);
    }

}
