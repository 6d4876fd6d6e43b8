/*
 * Background loader that picks a list of purchase orders for an upgrade screen and reports which
 * kind it picked. A requested type of "Tiered Pricing" or "Subscription" queries that kind
 * directly; the subscription query is scoped to the navigation item id, converted to a string. Any
 * other type tries subscriptions first and falls back to tiered pricing when none are found. The
 * chosen type and the list are returned together in a LoaderData.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<PurchaseOrderUpgradeLoader.LoaderData> {

    private Context mContext;
    private int mNavigationItemId;
    private String mType;

    /**
     * Result pair: the orders and the type they were loaded as, which can differ from the type
     * requested.
     */
    public class LoaderData {
        public ArrayList<PurchaseOrderAsset> purchaseOrderAssets;
        public String purchaseOrderType;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    public PurchaseOrderUpgradeLoader(@NonNull Context context, int navigationItemId, @NonNull String type) {
        super(context);
        Debug.v(navigationItemId);
        mContext = context;
        mNavigationItemId = navigationItemId;
        mType = type;
    }

    @Override
    public LoaderData loadInBackground() {
        Debug.v("type: %s", mType);

        LoaderData loaderData = new LoaderData();
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        // Attempt to load purchase orders by type, otherwise attempt type successively.
        switch (mType) {

            case "Tiered Pricing":
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(
                        mContext.getContentResolver(),
                        "Tiered Pricing");
                break;

            case "Subscription":
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersFromNavigationItem(
                        mContext.getContentResolver(),
                        String.valueOf(mNavigationItemId),
                        "Subscription");
                break;

            default:
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersFromNavigationItem(
                        mContext.getContentResolver(),
                        String.valueOf(mNavigationItemId),
                        "Subscription");
                // Example: type "" and navigation item 7 with no subscription orders gives size 0,
                // so control falls through to the tiered pricing query and the reported type
                // becomes "Tiered Pricing".
                if (purchaseOrderAssets.size() > 0) {
                    mType = "Subscription";
                    break;
                }

                // mType is overwritten here and above, so a later load by this same instance takes
                // the matching case directly instead of trying subscriptions first.
                mType = "Tiered Pricing";
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(
                        mContext.getContentResolver(),
                        "Tiered Pricing");
                break;
        }

        Debug.v("type: %s", mType);
        Debug.v("size: %d", purchaseOrderAssets.size());

        loaderData.purchaseOrderAssets = purchaseOrderAssets;
        loaderData.purchaseOrderType = mType;
        return loaderData;
    }
}
