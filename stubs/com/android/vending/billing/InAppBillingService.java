/*
 * Stand-in for Google Play's in-app billing service, the Play Store's side of
 * IInAppBillingService (bound with the action com.android.vending.billing.InAppBillingService.BIND
 * in the package com.android.vending). It answers as the store does for a user who pays nothing:
 * the details and prices of the products asked for can be listed, a purchase request is cancelled
 * (no purchase is made) and a restore finds no purchases. It reaches no network.
 *
 * Only test code calls setPurchasesSucceed(true): purchases then succeed and are kept, so a
 * restore finds them. Nothing in the app sets it.
 *
 * Under Robolectric nothing binds a service of another package: the host's part (a test or the
 * start) hands this service's binder to the app, for example with
 * shadowOf(application).setComponentNameAndServiceForBindService(
 *         new ComponentName("com.android.vending", InAppBillingService.class.getName()),
 *         Robolectric.setupService(InAppBillingService.class).onBind(null)).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class InAppBillingService extends Service {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * The action of the buy intent's result (the store's purchase screen in the real service).
     */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    /**
     * Every product is listed at this price.
     */
    private static final long PRICE_AMOUNT_MICROS = 9990000L;
    private static final String PRICE_CURRENCY_CODE = "USD";

    private static volatile boolean sPurchasesSucceed = false;

    /**
     * Purchases made while purchases succeed; each entry is {type, productId, purchase JSON}.
     */
    private static final ArrayList<String[]> sPurchases = new ArrayList<>();

    /**
     * Test code only. true lets purchases succeed; either value forgets the purchases made so far.
     */
    public static void setPurchasesSucceed(boolean succeed) {
        synchronized (sPurchases) {
            sPurchases.clear();
        }
        sPurchasesSucceed = succeed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Store(this);
    }

    /**
     * The binder handed to the app.
     */
    public static class Store extends IInAppBillingService.Stub {

        private final Context mContext;

        public Store(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            if (apiVersion < 3 || packageName == null) {
                return BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            }
            if (!"inapp".equals(type) && !"subs".equals(type)) {
                return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
            }
            return BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            int code = isBillingSupported(apiVersion, packageName, type);
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (code == BILLING_RESPONSE_RESULT_OK && skus == null) {
                code = BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            }
            answer.putInt("RESPONSE_CODE", code);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus) {
                if (sku == null || sku.isEmpty()) {
                    continue;
                }
                try {
                    JSONObject detail = new JSONObject();
                    detail.put("productId", sku);
                    detail.put("type", type);
                    detail.put("price", String.format(Locale.US, "$%.2f", PRICE_AMOUNT_MICROS / 1000000.0));
                    detail.put("price_amount_micros", PRICE_AMOUNT_MICROS);
                    detail.put("price_currency_code", PRICE_CURRENCY_CODE);
                    detail.put("title", sku);
                    detail.put("description", sku);
                    details.add(detail.toString());
                } catch (JSONException e) {
                    answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
                    return answer;
                }
            }
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            int code = isBillingSupported(apiVersion, packageName, type);
            if (code == BILLING_RESPONSE_RESULT_OK && (sku == null || sku.isEmpty())) {
                code = BILLING_RESPONSE_RESULT_DEVELOPER_ERROR;
            }
            if (code == BILLING_RESPONSE_RESULT_OK && !sPurchasesSucceed) {
                // The user pays nothing: the request is cancelled and no purchase is made.
                code = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
            if (code == BILLING_RESPONSE_RESULT_OK) {
                synchronized (sPurchases) {
                    for (String[] purchase : sPurchases) {
                        if (purchase[0].equals(type) && purchase[1].equals(sku)) {
                            code = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
                        }
                    }
                    if (code == BILLING_RESPONSE_RESULT_OK) {
                        String purchaseData;
                        try {
                            JSONObject purchase = new JSONObject();
                            purchase.put("orderId", "GPA.STANDIN-" + UUID.randomUUID());
                            purchase.put("packageName", packageName);
                            purchase.put("productId", sku);
                            purchase.put("purchaseTime", System.currentTimeMillis());
                            purchase.put("purchaseState", 0);
                            purchase.put("developerPayload", developerPayload);
                            purchase.put("purchaseToken", UUID.randomUUID().toString());
                            purchaseData = purchase.toString();
                        } catch (JSONException e) {
                            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
                            return answer;
                        }
                        sPurchases.add(new String[]{type, sku, purchaseData});

                        // What the store's purchase screen returns once the user has paid.
                        Intent result = new Intent(ACTION_PURCHASE);
                        result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                        result.putExtra("INAPP_PURCHASE_DATA", purchaseData);
                        result.putExtra("INAPP_DATA_SIGNATURE", "");
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, sPurchases.size(), result,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                }
            }
            answer.putInt("RESPONSE_CODE", code);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            int code = isBillingSupported(apiVersion, packageName, type);
            answer.putInt("RESPONSE_CODE", code);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                return answer;
            }
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (sPurchases) {
                for (String[] purchase : sPurchases) {
                    if (purchase[0].equals(type)) {
                        items.add(purchase[1]);
                        data.add(purchase[2]);
                        signatures.add("");
                    }
                }
            }
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            answer.putString("INAPP_CONTINUATION_TOKEN", null);
            return answer;
        }
    }
}
