package com.qualadex.android.billing;

/**
 * Receives the answers of the billing helper for a purchase order. Both are called on the main
 * thread.
 */
public interface BillingListener {

    /**
     * The price of the purchase order has been looked up and set on it (or set to the
     * not_available text when the store could not give it).
     */
    void onPurchaseInfoReady();

    /**
     * A purchase or restore has ended.
     *
     * @param messageResourceId A string resource to show. R.string.purchase_completed means the
     *                          purchase was recorded; any other value is an error.
     */
    void onPurchaseCompleted(int messageResourceId);
}
