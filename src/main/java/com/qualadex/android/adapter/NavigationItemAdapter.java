/*
 * Shows the navigation items of one group in a RecyclerView and routes each tap either to the
 * item's screen or to an upgrade offer. The items appear as a grid when the group is named home in
 * any case, and as a list otherwise. refreshAdapter loads the group's items and builds the owned
 * list from owned purchase orders plus the item whose destination is fdb. Binding reads that list
 * to show a lock and choose the click action. The context supplies resources and content, is used
 * as a NavigationItemsCallback when it implements that interface, and is cast to Activity on a
 * tap.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type codes. The constructor picks one per adapter, and it is reported for
     * every position.
     */
    private static final int TYPE_GRID = 0;
    private static final int TYPE_LIST = 1;

    /**
     * Grid cell holder: looks up the title, icon and lock badge by id once, so binding does not
     * search the view tree again.
     */
    public static class ViewHolderGrid extends RecyclerView.ViewHolder {
        public View view;

        public TextView title;
        public ImageView menuIcon;
        public ImageView lock;

        public ViewHolderGrid(@NonNull View v) {
            super(v);
            view = v;
            title = (TextView) view.findViewById(R.id.text);
            menuIcon = (ImageView) view.findViewById(R.id.image);
            lock = (ImageView) view.findViewById(R.id.img_lock);
        }
    }

    /**
     * List row holder: besides the grid cell views it keeps the more indicator, which binding
     * shows or hides together with the icon.
     */
    public static class ViewHolderList extends RecyclerView.ViewHolder {
        public View view;

        public TextView title;
        public ImageView menuIcon;
        public ImageView more;
        public ImageView lock;

        public ViewHolderList(@NonNull View v) {
            super(v);
            view = v;
            title = (TextView) view.findViewById(R.id.text);
            menuIcon = (ImageView) view.findViewById(R.id.image);
            more = (ImageView) view.findViewById(R.id.more);
            lock = (ImageView) view.findViewById(R.id.img_lock);
        }
    }

    /*
     * Public Methods
     */

    public NavigationItemAdapter(@NonNull Context context,
                                 @NonNull FragmentManager fragmentManager,
                                 @Nullable NavigationGroupAsset navigationGroupAsset) {
        Debug.v("NavigationGroup: %s", navigationGroupAsset);
        mContext = context;
        mFragmentManager = fragmentManager;
        mNavigationGroupAsset = navigationGroupAsset;
        // The callback is optional. When the context does not implement it, startFragment skips
        // the notification.
        if (mContext instanceof NavigationItemsCallback) {
            mNavigationItemsCallback = (NavigationItemsCallback) mContext;
        }
        // Only a group named home switches to the grid. A null group keeps the list type, and
        // because mHomeItems then stays null, the adapter shows no items.
        if (mNavigationGroupAsset != null && mNavigationGroupAsset.getName().equalsIgnoreCase("home")) {
            mViewType = TYPE_GRID;
        }
        // Data is loaded here, before the first layout pass, so getItemCount is right from the
        // start.
        refreshAdapter();
    }

    public void refreshAdapter() {
        Debug.v();
        if (mNavigationGroupAsset != null) {
            mHomeItems = AssetHelper.loadNavigationItemsByGroupId(mContext.getContentResolver(), mNavigationGroupAsset.getId());

            List<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(),
                                                                                          null, false, false, false, true, false);
            // Each navigation item id unlocked by an owned purchase order becomes an id-only asset
            // in the owned list. The contains check skips duplicates when several orders unlock
            // the same item. Matching these id-only assets against loaded items depends on how
            // NavigationItemAsset defines equality.
            for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrders) {
                Debug.v("Owned purchase order: %s", purchaseOrderAsset);
                for (int id : purchaseOrderAsset.getNavigationItemIds()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setId(id);
                    if (!mOwnedItems.contains(navigationItemAsset)) {
                        mOwnedItems.add(navigationItemAsset);
                    }
                }
            }
            // Always add FDB by default
            NavigationItemAsset fdb = AssetHelper.loadNavigationItemByDestination(mContext.getContentResolver(), "fdb");
            // The fdb item is added only when the lookup found it and it is not already owned
            // through a purchase.
            if (fdb != null && !mOwnedItems.contains(fdb)) {
                mOwnedItems.add(fdb);
            }
            Debug.v("Owned navigation items: %s", mOwnedItems );
        }
        // Called whether or not a group is set, so bound views are rebuilt from the current data.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // mViewType is only ever TYPE_LIST or TYPE_GRID, so getItemViewType never leads to the
        // default branch.
        switch (viewType) {
            case TYPE_LIST:
                viewHolder = new ViewHolderList(LayoutInflater.from(mContext).inflate(R.layout.navigation_item, parent, false));
                break;
            case TYPE_GRID:
                viewHolder = new ViewHolderGrid(LayoutInflater.from(mContext).inflate(R.layout.navigation_item_home, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NavigationItemAsset navigationItemAsset = mHomeItems.get(position);
        // The holder's class matches its view type because onCreateViewHolder built it from the
        // same value, which keeps these casts valid.
        switch (getItemViewType(position)) {
            case TYPE_LIST:
                setupSliding((ViewHolderList)holder, navigationItemAsset);
                break;
            case TYPE_GRID:
                setupMain((ViewHolderGrid)holder, navigationItemAsset);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }

    @Override
    public int getItemCount() {
        int items = 0;
        // With no group, the item list is null and the count is zero.
        if (mHomeItems != null) {
            items = mHomeItems.size();
        }
        return items;
    }

    /*
     * Private Methods
     */

    private void setupSliding(@NonNull ViewHolderList viewHolder, @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        viewHolder.title.setText(navigationItemAsset.getName());
        int id = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + navigationItemAsset.getNavigationIconId());
        Debug.v("ResourceId: %s", id);
        // The more indicator follows the icon: both are shown only when a positive drawable id was
        // found for nav_icon_ plus the icon id.
        if (id > 0) {
            viewHolder.menuIcon.setVisibility(View.VISIBLE);
            viewHolder.more.setVisibility(View.VISIBLE);
        } else {
            viewHolder.menuIcon.setVisibility(View.GONE);
            viewHolder.more.setVisibility(View.GONE);
        }
        viewHolder.menuIcon.setImageResource(id);

        setupItemOwnership(navigationItemAsset, viewHolder.view, viewHolder.lock);
    }

    private void setupMain(@NonNull ViewHolderGrid viewHolder, @NonNull final NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        viewHolder.title.setText(navigationItemAsset.getName());
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_home_btn_default);

        // The cast requires icon_home_btn_default to be a layer drawable that has a layer with id
        // R.id.icon.
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        int item = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + navigationItemAsset.getNavigationIconId());
        // When a matching nav icon exists, it replaces the icon layer. Mutating first keeps that
        // swap out of the state shared with other cells. Otherwise the background keeps its own
        // icon layer.
        if (item > 0) {
            layerDrawable.mutate();
            layerDrawable.setDrawableByLayerId(R.id.icon, ContextCompat.getDrawable(mContext, item));
        }
        viewHolder.menuIcon.setImageDrawable(layerDrawable);
        setupItemOwnership(navigationItemAsset, viewHolder.view, viewHolder.lock);
    }

    private void setupItemOwnership(@NonNull final NavigationItemAsset navigationItemAsset,
                                    @NonNull View view, @NonNull ImageView lock) {
        // The lock state is computed at bind time and captured by the listener. A refresh
        // therefore changes it only through the rebind that notifyDataSetChanged triggers.
        final boolean locked = !mOwnedItems.contains(navigationItemAsset);
        lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The new listener replaces the one left by the previous item when a recycled view is
        // rebound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.v("Locked: %b", locked);
                if (locked) {
                    // A locked item opens the upgrade screen for its id and records an analytics
                    // event with the same id as a property.
                    FragmentFactory.openUpgrade((Activity)mContext, navigationItemAsset.getId());
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItemAsset.getId()));
                    Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
                } else {
                    startFragment(navigationItemAsset);
                }
            }
        });
    }

    /*
     * Private Methods
     */

    private void startFragment(NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);
        if (mNavigationItemsCallback != null) {
            mNavigationItemsCallback.onNavigationItemSelected(navigationItemAsset);
        }
        // When the factory returns no fragment, setFragment is left to act on the activity.
        // Otherwise the returned fragment is committed through this adapter's fragment manager.
        Fragment fragment = FragmentFactory.getFragment((Activity) mContext, navigationItemAsset);
        if (fragment == null) {
            FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);
        } else {
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    /*
     * Private Instance Members
     */
    private Context mContext;
    /**
     * Null unless the context implements NavigationItemsCallback.
     */
    private NavigationItemsCallback mNavigationItemsCallback;
    private FragmentManager mFragmentManager;
    private NavigationGroupAsset mNavigationGroupAsset;
    private List<NavigationItemAsset> mHomeItems;
    /**
     * Starts empty and refreshAdapter only ever adds to it, so an item owned once stays unlocked
     * for the adapter's life.
     */
    private List<NavigationItemAsset> mOwnedItems = new ArrayList<>();
    /**
     * The list layout is the default, and only the home group changes it to the grid.
     */
    private int mViewType = TYPE_LIST;
}
