/*
 * Buys products through a shared billing helper and learns of completed purchases through local
 * broadcasts. onCreate gets the helper and builds a receiver that hands each received intent to
 * the helper's parsePurchase. A buy click registers that receiver for an action built from the
 * product before starting the purchase, and onDestroy unregisters it.
 */
package com.qualadex.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.qualadex.android.Debug;
import com.qualadex.android.billing.BillingHelper;
import com.qualadex.android.billing.BillingHelperInterface;
import com.qualadex.android.billing.BillingListener;
import com.qualadex.android.model.PurchaseOrderAsset;

public abstract class BaseUpgradeFragment extends BaseFragment implements BillingListener {

    public static final String BROADCAST_ACTION_PURCHASE_COMPLETED = "broadcast_action_purchase_completed";

    protected static final int PURCHASE_ORDER_LOADER = 110;

    protected BillingHelperInterface mBillingHelper;
    protected BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mBillingHelper = BillingHelper.getInstance(mContext);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent.getAction());
                if (mBillingHelper != null) {
                    mBillingHelper.parsePurchase(intent);
                }
            }
        };
        // Requires the KEY_NAVIGATION_ITEM argument; without it BaseFragment leaves
        // mNavigationItemAsset null and this call throws.
        mTitle = mNavigationItemAsset.getName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
        if (mBroadcastReceiver != null) {
            // Unregistering removes every filter added by earlier buy clicks in one call.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    protected void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v(purchaseOrderAsset);
        if (mBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            // The action is the constant followed by the product reference, so the receiver hears
            // only completions for the product being bought. Registering before purchaseItem means
            // the broadcast is already being listened for when the purchase finishes.
            intentFilter.addAction(BROADCAST_ACTION_PURCHASE_COMPLETED + BillingHelper.getProductIdReferenceFromPurchaseOrder(purchaseOrderAsset));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }
        mBillingHelper.purchaseItem(getActivity(), purchaseOrderAsset);
    }
}
