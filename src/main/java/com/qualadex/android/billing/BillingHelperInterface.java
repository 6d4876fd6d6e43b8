package com.qualadex.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * What the purchase screens need from the billing helper.
 */
public interface BillingHelperInterface {

    /**
     * Registers a purchase order and looks up its price. The listener gets onPurchaseInfoReady
     * once the price is set on the order.
     *
     * @param type "Tiered Pricing" for a one-time product or "Subscription".
     */
    void init(Context context, PurchaseOrderAsset purchaseOrderAsset, String type, BillingListener listener);

    /**
     * Starts the store's buy flow for a registered purchase order. Its answer comes back to the
     * activity's onActivityResult with request code 72.
     */
    void purchaseItem(Activity activity, PurchaseOrderAsset purchaseOrderAsset);

    /**
     * Reads the store's answer to a buy flow and reports it to the purchase order's listener.
     */
    void parsePurchase(Intent data);

    /**
     * Releases a purchase order registered with init.
     */
    void destroy(Context context, PurchaseOrderAsset purchaseOrderAsset);
}
