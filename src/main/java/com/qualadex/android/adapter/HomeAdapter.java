/*
 * Supplies the pages of a tabbed pager, one TabbedFragment for each navigation item asset held by
 * the base adapter, together with each tab's title, tinted icon and tab layout. Fragments are
 * cached per position as soft references. A page is built only when no fragment has been cached
 * for that position yet, or when the garbage collector has cleared the cached one.
 */
package com.qualadex.android.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.model.NavigationItemAsset;

import java.lang.ref.SoftReference;

public class HomeAdapter extends BasePagerAdapter {

    /*
     * Public Methods
     */

    public HomeAdapter(@NonNull Context context,
                       @NonNull FragmentManager fragmentManager,
                       @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
        Debug.v();
    }

    /*
     * Overridden Public Methods
     */
    @Override
    public Fragment getItem(int position) {
        Debug.v(position);
        TabbedFragment fragment;
        SoftReference<TabbedFragment> fragmentSoftReference =  mTabbedFragments.get(position);
        // Reuse the cached fragment only if the reference exists and still holds it. A soft
        // reference may be cleared under memory pressure, in which case a new fragment is built
        // and stored over the old entry.
        if (fragmentSoftReference == null || fragmentSoftReference.get() == null) {
            // The cast assumes that the base adapter holds only NavigationItemAsset values.
            fragment = TabbedFragment.newInstance((NavigationItemAsset) getAssets().get(position));
            mTabbedFragments.put(position, new SoftReference<>(fragment));
        } else {
            fragment = fragmentSoftReference.get();
        }
        Debug.v("fragment: %s", fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);
        return navigationItemAsset.getName();
    }

    @Nullable
    @Override
    public Drawable getPageDrawable(int position) {
        int pageIconId = getPageIcon((NavigationItemAsset) getAssets().get(position));
        Drawable drawable = ContextCompat.getDrawable(mContext, pageIconId);
        // Mutating gives this drawable its own state, so the colour filter below does not tint
        // other uses of the same resource.
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(mContext, R.color.color_text_tertiary), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Builds a resource name from the item's icon id and returns that drawable's id. For example,
     * icon id 5 gives nav_icon_5. Any lookup result that is zero or negative falls back to the
     * default button icon.
     */
    public int getPageIcon(@NonNull NavigationItemAsset navigationItemAsset) {
        int pageIconResId = R.drawable.icon_btn_default;

        String iconName = "nav_icon_" + navigationItemAsset.getNavigationIconId();
        int id = Utils.getResourceDrawableFromString(mContext, iconName);
        if (id > 0) {
            pageIconResId = id;
        }
        return pageIconResId;
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_home;
    }

    /*
     * Private Instance Members
     */

    private SparseArray<SoftReference<TabbedFragment>> mTabbedFragments = new SparseArray<>();
}
