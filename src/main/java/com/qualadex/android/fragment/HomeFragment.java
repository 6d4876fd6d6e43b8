/*
 * Shows the home screen as a three-column vertical grid of navigation items. It reuses its
 * parent's list setup and changes only the layout, the layout manager and the navigation group.
 * The group is looked up by the name "home" in onCreate, so the adapter built in onCreateView uses
 * it. A trial banner child fragment is put in its holder when the view is created and removed when
 * the view is destroyed. The adapter is refreshed on every resume and after each completed user
 * sync.
 */
package com.qualadex.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class HomeFragment extends NavigationFragment {
  private static final int COLUMN_COUNT = 3;

  /**
   * Only the navigation item goes into the arguments, with no group id, so the parent's onCreate
   * reads 0 and skips its own group lookup.
   */
  public static HomeFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
    Debug.v();

    HomeFragment fragmentHome = new HomeFragment();

    Bundle args = new Bundle();
    args.putParcelable("key_navigation_item", navigationItem);
    fragmentHome.setArguments(args);

    return fragmentHome;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();

    Analytics.getInstance().trackEvent(R.string.event_home_screen_view);

    // Runs after super.onCreate, so this name-based group is what the adapter gets. It has to be
    // set before onCreateView, which builds the adapter from it.
    mNavigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(), "home");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent inflates fragment_home, builds the adapter and attaches the grid from
    // getLayoutManager, so this layout must hold both recycler_view and trial_banner_holder.
    mView = super.onCreateView(inflater, container, savedInstanceState);

    // commitAllowingStateLoss lets the banner transaction go through even after state has been
    // saved, at the cost of the change being dropped on restore.
    mChildFragmentManager.beginTransaction().
            replace(R.id.trial_banner_holder, TrialBannerFragment.newInstance(mNavigationItemAsset)).
            commitAllowingStateLoss();

    return mView;
  }

  @Override
  protected RecyclerView.LayoutManager getLayoutManager() {
    return new GridLayoutManager(mContext, COLUMN_COUNT, GridLayoutManager.VERTICAL, false);
  }

  @Override
  protected int getLayoutViewId() {
    return R.layout.fragment_home;
  }

  @Nullable
  @Override
  public String getToolbarTitle() {
    return App.getInstance(getActivity()).getProductName();
  }

  @Override
  public void onResume() {
    super.onResume();

    refreshContent();
  }

  @Override
  public void syncUserCompleted() {
    super.syncUserCompleted();
    Debug.v();

    refreshContent();
  }

  /**
   * Called from onResume and syncUserCompleted. It does nothing until onCreateView has created the
   * adapter.
   */
  public void refreshContent() {
    Debug.v();

    if (mAdapter != null) {
      mAdapter.refreshAdapter();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Takes out the banner added in onCreateView once the view is gone. The null check covers a
    // banner that was never added or is already removed.
    Fragment fragmentTrialBanner = mChildFragmentManager.findFragmentById(R.id.trial_banner_holder);
    if (fragmentTrialBanner != null) {
      mChildFragmentManager.beginTransaction().
              remove(fragmentTrialBanner).
              commitAllowingStateLoss();
    }
  }

  @Override
  public void updateView(int watchAdState) {

  }

  @Override
  public void onClick(View view) {

  }
}
