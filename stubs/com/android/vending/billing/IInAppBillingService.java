/*
 * Stand-in for the interface of Google Play's in-app billing service (version 3), which an app
 * normally compiles from the Play Store's IInAppBillingService.aidl. It keeps the calls the app
 * makes with their bundle keys and response codes; the store side is the stand-in
 * InAppBillingService in this package. Only a binder living in the same process is understood.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int BILLING_RESPONSE_RESULT_OK = 0;
    int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    int BILLING_RESPONSE_RESULT_ERROR = 6;
    int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Returns a response code: OK when the billing API version and item type ("inapp" or
     * "subs") are supported for the package.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds the product ids under "ITEM_ID_LIST". The answer holds "RESPONSE_CODE" and
     * "DETAILS_LIST", one JSON string per product (productId, type, price, price_amount_micros,
     * price_currency_code, title, description).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE" and, when OK, "BUY_INTENT": a PendingIntent to start for
     * result. Its result carries "RESPONSE_CODE", "INAPP_PURCHASE_DATA" (a JSON string: orderId,
     * packageName, productId, purchaseTime, purchaseState, developerPayload, purchaseToken) and
     * "INAPP_DATA_SIGNATURE".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
     * "INAPP_DATA_SIGNATURE_LIST" and "INAPP_CONTINUATION_TOKEN" (null when there is no more).
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service behind a binder handed to onServiceConnected, or null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
