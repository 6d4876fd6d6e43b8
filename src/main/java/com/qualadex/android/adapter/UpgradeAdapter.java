/*
 * Supplies the pages of an upgrade screen, one per purchase order asset. The navigation item's
 * extra string "Subscription" selects the other mode, which shows a single SubscriptionFragment
 * holding all assets. getItem and getCount both switch on that value, so they agree on the page
 * count. Each page gets a tab title from its asset's name and a tab icon that marks the first tab
 * as current unless a trial is active.
 */
package com.qualadex.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.billing.UpgradeStatus;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

public class UpgradeAdapter extends BasePagerAdapter {

    public UpgradeAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
        Debug.v();
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        // The given position maps 1 to 1 with the PurchaseOrderAsset index.
        final Fragment fragment;
        // Subscription mode ignores position and gives the fragment the full asset list.
        if ("Subscription".equals(mNavigationItemAsset.getExtraString())) {
            fragment = SubscriptionFragment.newInstance(mNavigationItemAsset, getAssets());
        } else {
            fragment = UpgradeOptionFragment.newInstance(mNavigationItemAsset, (PurchaseOrderAsset) getAssets().get(position), position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        int count = getAssets().size();
        // Requiring count > 0 keeps an empty list at zero pages even in subscription mode.
        if ((count > 0) && ("Subscription".equals(mNavigationItemAsset.getExtraString()))) {
            // A subscription is shown on a single page.
            count = 1;
        }
        return count;
    }

    /**
     * Returning POSITION_NONE makes ViewPager treat every existing page as gone and recreate it
     * after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // Refresh all fragments when data set changes
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Debug.v(position);
        // Assumes each asset in the list is a PurchaseOrderAsset, as getItem also does.
        final PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) getAssets().get(position);
        return purchaseOrderAsset.getName();
    }

    @Nullable
    @Override
    public Drawable getPageDrawable(int position) {
        @DrawableRes int drawable = R.drawable.upgrade_option_tab_icon;

        // The first tab is marked as current unless a trial is active.
        UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext, mNavigationItemAsset);
        // With an active trial no tab gets the current-option icon.
        if ((position == 0) && !upgradeStatus.status.equals(UpgradeStatus.Status.TRIAL_ACTIVE)) {
            drawable = R.drawable.upgrade_option_tab_icon_current;
        }
        return ContextCompat.getDrawable(mContext, drawable);
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_upgrade;
    }
}
