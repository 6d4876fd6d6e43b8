/*
 * Lists the items of one navigation group in a RecyclerView, and serves as a base that subclasses
 * adapt by overriding the layout, the layout manager or the group. setupBundle writes a group id
 * that onCreate reads, and a positive id is loaded into mNavigationGroupAsset. onCreateView then
 * builds the adapter from that field and attaches the layout manager, and onResume sets the
 * toolbar title from getToolbarTitle. Because the adapter is made from mNavigationGroupAsset in
 * onCreateView, a subclass has to set that field before then.
 */
package com.qualadex.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class NavigationFragment extends BaseFragment {
  /**
   * Argument key for the group id. A missing key reads as 0, which onCreate treats as no group.
   */
  private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

  protected NavigationGroupAsset mNavigationGroupAsset;
  protected NavigationItemAdapter mAdapter;

  public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItem, int navigationGroupId) {
    Debug.v();

    NavigationFragment navigationFragment = new NavigationFragment();
    setupBundle(navigationFragment, navigationItem, navigationGroupId);

    return navigationFragment;
  }

  /**
   * Writes the navigation item and the group id in the form onCreate expects. An id of 0 or below
   * is ignored later.
   */
  protected static void setupBundle(Fragment fragment, NavigationItemAsset navigationItem, int navigationGroupId) {
    Bundle args = new Bundle();
    args.putParcelable("key_navigation_item", navigationItem);
    args.putInt(ARGS_NAVIGATION_GROUP_ID, navigationGroupId);
    fragment.setArguments(args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      int navigationGroupId = args.getInt(ARGS_NAVIGATION_GROUP_ID);
      // An id of 0 or below, including a missing key, leaves mNavigationGroupAsset as it was (null
      // unless a subclass sets it), and the adapter then receives that value.
      if (navigationGroupId > 0) {
        mNavigationGroupAsset = AssetHelper.loadNavigationGroup(mContext.getContentResolver(), navigationGroupId);
      }
    }

    Debug.v("Navigation Group: %s", mNavigationGroupAsset);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Debug.v();

    // Subclasses swap the layout through getLayoutViewId. Whatever layout they pick must contain
    // recycler_view, which is looked up next.
    mView = inflater.inflate(getLayoutViewId(), container, false);

    // Setup data adapter.
    mAdapter = new NavigationItemAdapter(mContext, mFragmentManager, mNavigationGroupAsset);

    // Initialize recycler view.
    RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
    // Tells RecyclerView that changes in adapter content do not change the size of the
    // RecyclerView itself, so it can skip re-measuring itself on item updates.
    recyclerView.setHasFixedSize(true);

    // Set recycler view's layout manager.
    recyclerView.setLayoutManager(getLayoutManager());

    // Set data adapter.
    recyclerView.setAdapter(mAdapter);

    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();
    Debug.v();

    // Subclasses can override getToolbarTitle; HomeFragment, for example, returns the product name
    // instead of the item name.
    setToolbarTitle(getToolbarTitle());
  }

  @Override
  public void updateView(int watchAdState) {
  }

  @Override
  public void onClick(View view) {
  }

  protected int getLayoutViewId() {
    return R.layout.fragment_recycler_view;
  }

  protected RecyclerView.LayoutManager getLayoutManager() {
    return new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
  }

  /**
   * Gets title for further toolbar (Action Bar) updates. If fragment has not updated
   * title and should use the default name then null should be returned.
   */
  @Nullable
  @Override
  public String getToolbarTitle() {
    Debug.v();
    // Throws if mNavigationItemAsset is null, and onResume calls this on every resume.
    return mNavigationItemAsset.getName();
  }
}
