package com.qualadex.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the Play Store's in-app billing service (version 3) for the purchase screens. It looks
 * up the price of each registered purchase order's product (google_product_id), starts the
 * store's buy flow, reads the store's answer and records a purchase the store reports as made as a
 * local purchase receipt, which is then uploaded and synced. Nothing is granted here without the
 * store's answer; the receipts the server returns stay the authority.
 *
 * One instance serves the app. Purchase orders are registered with init and released with
 * destroy; the store is bound while any is registered. Store calls that may block run on a
 * background thread, and listeners are called on the main thread.
 */
public class BillingHelper implements BillingHelperInterface {

    /**
     * The request code of the buy flow; BaseActivity.onActivityResult hands its answer on.
     */
    public static final int REQUEST_CODE_PURCHASE = 72;

    private static final int API_VERSION = 3;

    private static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final int PURCHASE_STATE_PURCHASED = 0;

    /**
     * Platform and payment method written on the receipts of store purchases.
     */
    private static final String PLATFORM = "android";
    private static final String PAYMENT_METHOD = "google_play";

    private static final String PRODUCT_ID_COLUMN_NAME = "google_product_id";

    private static BillingHelper sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Registered purchase orders by product reference. Guarded by this.
     */
    private final HashMap<String, Product> mProducts = new HashMap<>();

    /**
     * Work waiting for the store connection. Guarded by this.
     */
    private final ArrayList<StoreTask> mPendingTasks = new ArrayList<>();

    private ServiceConnection mServiceConnection;
    private IInAppBillingService mService;
    private boolean mConnected;

    /**
     * The product whose buy flow was started last, for an answer that does not name it.
     */
    private volatile String mPurchasingReference;

    /**
     * A registered purchase order.
     */
    private static class Product {
        final PurchaseOrderAsset purchaseOrder;
        final String itemType;
        final BillingListener listener;
        long priceAmountMicros;
        String priceCurrency;
        String developerPayload;

        Product(PurchaseOrderAsset purchaseOrder, String itemType, BillingListener listener) {
            this.purchaseOrder = purchaseOrder;
            this.itemType = itemType;
            this.listener = listener;
        }

        String getSku() {
            return purchaseOrder.getGoogleProductId();
        }
    }

    /**
     * Work done with the store, given null when the store cannot be reached.
     */
    private interface StoreTask {
        void run(@Nullable IInAppBillingService service);
    }

    private BillingHelper(@NonNull Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BillingHelper getInstance(@NonNull Context context) {
        // One instance per application: a new application (the app started again) gets its own.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BillingHelper(context);
        }
        return sInstance;
    }

    /*
     * Statics
     */

    /**
     * The reference of a purchase order's product: its Play product id, or an empty string.
     */
    @NonNull
    public static String getProductIdReferenceFromPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        String productId = purchaseOrderAsset.getGoogleProductId();
        return productId != null ? productId : "";
    }

    /**
     * The reference of the product a buy flow's answer is for: the product id in its purchase
     * data, else the product whose buy flow was started last. Null if neither is known.
     */
    @Nullable
    public static String getProductIdReferenceFromResponse(@NonNull Intent data) {
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        if (purchaseData != null) {
            try {
                String productId = new JSONObject(purchaseData).optString("productId");
                if (!TextUtils.isEmpty(productId)) {
                    return productId;
                }
            } catch (JSONException e) {
                Debug.e(e);
            }
        }
        BillingHelper billingHelper;
        synchronized (BillingHelper.class) {
            billingHelper = sInstance;
        }
        return billingHelper != null ? billingHelper.mPurchasingReference : null;
    }

    /**
     * Records a purchase of the order as a local purchase receipt, which is uploaded and then
     * synced (UserHelper.savePurchaseReceipt).
     *
     * @param orderId         The store's order id, kept as the platform receipt.
     * @param price           The price paid.
     * @param purchasedCurrency The currency code of the price, or null.
     * @param purchaseToken   The store's purchase token, or null.
     * @param purchasedAt     When it was bought, in milliseconds.
     */
    public static void processPurchaseReceipt(@NonNull Context context,
                                              @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                              String orderId,
                                              double price,
                                              @Nullable String purchasedCurrency,
                                              @Nullable String purchaseToken,
                                              long purchasedAt) {
        Debug.v("order: %s, orderId: %s, price: %s, currency: %s, purchasedAt: %d",
                purchaseOrderAsset.getId(), orderId, price, purchasedCurrency, purchasedAt);

        String productId = purchaseOrderAsset.getGoogleProductId();
        if (TextUtils.isEmpty(productId)) {
            Debug.w("Purchase order has no product id; no receipt saved.");
            return;
        }
        UserHelper.savePurchaseReceipt(context, PRODUCT_ID_COLUMN_NAME, productId, orderId, price,
                purchasedCurrency, purchaseToken, purchasedAt, PLATFORM, PAYMENT_METHOD);
    }

    /*
     * BillingHelperInterface
     */

    @Override
    public void init(Context context, @NonNull PurchaseOrderAsset purchaseOrderAsset, String type, BillingListener listener) {
        Debug.v("order: %d, type: %s", purchaseOrderAsset.getId(), type);

        final String reference = getProductIdReferenceFromPurchaseOrder(purchaseOrderAsset);
        final Product product = new Product(purchaseOrderAsset, getItemType(type), listener);
        if (TextUtils.isEmpty(reference)) {
            // Nothing to look up in the store.
            deliverPrice(product, null, 0, null);
            return;
        }

        synchronized (this) {
            mProducts.put(reference, product);
        }

        runWithStore(new StoreTask() {
            @Override
            public void run(@Nullable IInAppBillingService service) {
                loadPrice(service, product);
            }
        });
    }

    @Override
    public void purchaseItem(Activity activity, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("order: %d", purchaseOrderAsset.getId());

        final String reference = getProductIdReferenceFromPurchaseOrder(purchaseOrderAsset);
        final Product product;
        final IInAppBillingService service;
        synchronized (this) {
            product = mProducts.get(reference);
            service = mService;
        }
        if (product == null) {
            Debug.w("Purchase order not registered: " + reference);
            return;
        }
        if (service == null || activity == null) {
            reportCompleted(product, R.string.purchase_failed);
            return;
        }

        int responseCode;
        try {
            product.developerPayload = UUID.randomUUID().toString();
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    product.getSku(), product.itemType, product.developerPayload);
            responseCode = getResponseCode(buyIntentBundle);
            Debug.v("getBuyIntent response: %d", responseCode);
            if (responseCode == IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                if (pendingIntent != null) {
                    mPurchasingReference = reference;
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
                    return;
                }
                responseCode = IInAppBillingService.BILLING_RESPONSE_RESULT_ERROR;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Debug.e(e);
            responseCode = IInAppBillingService.BILLING_RESPONSE_RESULT_ERROR;
        }

        if (responseCode == IInAppBillingService.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
            // The store says the user owns it already: restore it from the store's purchases.
            checkPurchase(purchaseOrderAsset, null);
        } else {
            reportCompleted(product, getMessageResourceId(responseCode));
        }
    }

    @Override
    public void parsePurchase(Intent data) {
        Debug.v(data);
        if (data == null) {
            return;
        }

        String reference = getProductIdReferenceFromResponse(data);
        Product product;
        synchronized (this) {
            product = reference != null ? mProducts.get(reference) : null;
        }
        mPurchasingReference = null;
        if (product == null) {
            Debug.w("No registered purchase order for " + reference);
            return;
        }
        if (product.developerPayload == null) {
            // No buy flow of the product waits for an answer: a repeat delivery (the screen
            // registers its receiver again on each buy click) is ignored.
            Debug.w("No purchase pending for " + reference);
            return;
        }

        int responseCode = getResponseCode(data.getExtras());
        Debug.v("Purchase response: %d", responseCode);
        if (responseCode != IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            product.developerPayload = null;
            reportCompleted(product, getMessageResourceId(responseCode));
            return;
        }

        JSONObject purchase = readPurchase(data.getStringExtra(INAPP_PURCHASE_DATA), product);
        // The answer must be for the purchase this helper started.
        if (purchase == null || product.developerPayload == null
                || !product.developerPayload.equals(purchase.optString("developerPayload"))) {
            Debug.w("Purchase data rejected");
            reportCompleted(product, R.string.purchase_failed);
            return;
        }
        product.developerPayload = null;

        recordPurchase(product, purchase);
        reportCompleted(product, R.string.purchase_completed);
    }

    /**
     * Looks for the purchase order's product among the store's purchases and records it when
     * found. The result goes to the listener given to init: R.string.purchase_completed when a
     * purchase was found and recorded.
     */
    public void checkPurchase(@NonNull PurchaseOrderAsset purchaseOrderAsset, String type) {
        Debug.v("order: %d, type: %s", purchaseOrderAsset.getId(), type);

        final Product product;
        synchronized (this) {
            product = mProducts.get(getProductIdReferenceFromPurchaseOrder(purchaseOrderAsset));
        }
        if (product == null) {
            Debug.w("Purchase order not registered");
            return;
        }

        runWithStore(new StoreTask() {
            @Override
            public void run(@Nullable IInAppBillingService service) {
                final JSONObject purchase;
                try {
                    purchase = findPurchase(service, product);
                } catch (RemoteException e) {
                    Debug.e(e);
                    reportCompleted(product, R.string.purchase_failed);
                    return;
                }
                if (purchase == null) {
                    reportCompleted(product, R.string.purchase_failed);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordPurchase(product, purchase);
                        if (product.listener != null) {
                            product.listener.onPurchaseCompleted(R.string.purchase_completed);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void destroy(Context context, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("order: %d", purchaseOrderAsset.getId());

        String reference = getProductIdReferenceFromPurchaseOrder(purchaseOrderAsset);
        synchronized (this) {
            Product product = mProducts.get(reference);
            // A newer registration of the same product (a recreated screen) is kept.
            if (product != null && product.purchaseOrder == purchaseOrderAsset) {
                mProducts.remove(reference);
            }
            if (mProducts.isEmpty()) {
                disconnect();
            }
        }
    }

    /*
     * Store connection
     */

    /**
     * Runs the task on the background thread once the store is bound, or at once with null when
     * it cannot be bound.
     */
    private void runWithStore(@NonNull final StoreTask task) {
        final IInAppBillingService service;
        synchronized (this) {
            if (!mConnected) {
                mPendingTasks.add(task);
                if (mServiceConnection == null) {
                    connect();
                }
                return;
            }
            service = mService;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.run(service);
            }
        });
    }

    /**
     * Binds the store. Called holding the lock.
     */
    private void connect() {
        Debug.v();

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Debug.v(name);
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                ArrayList<StoreTask> tasks;
                synchronized (BillingHelper.this) {
                    if (mServiceConnection != this) {
                        return;
                    }
                    mService = service;
                    mConnected = true;
                    tasks = new ArrayList<>(mPendingTasks);
                    mPendingTasks.clear();
                }
                runTasks(tasks, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Debug.v(name);
                synchronized (BillingHelper.this) {
                    if (mServiceConnection == this) {
                        // The binding stays; the store connects it again.
                        mService = null;
                        mConnected = false;
                    }
                }
            }
        };

        boolean bound;
        try {
            Intent intent = new Intent(ACTION_BIND);
            intent.setPackage(STORE_PACKAGE);
            bound = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Debug.e(e);
            bound = false;
        }

        if (!bound) {
            Debug.w("Billing service not available");
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                // Not bound.
            }
            mServiceConnection = null;
            // The waiting work is answered without the store; a later call tries to bind again.
            ArrayList<StoreTask> tasks = new ArrayList<>(mPendingTasks);
            mPendingTasks.clear();
            runTasks(tasks, null);
        }
    }

    /**
     * Unbinds the store. Called holding the lock.
     */
    private void disconnect() {
        if (mServiceConnection != null) {
            Debug.v();
            try {
                mContext.unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                Debug.e(e);
            }
        }
        mServiceConnection = null;
        mService = null;
        mConnected = false;
        mPendingTasks.clear();
    }

    private void runTasks(@NonNull ArrayList<StoreTask> tasks, @Nullable final IInAppBillingService service) {
        for (final StoreTask task : tasks) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.run(service);
                }
            });
        }
    }

    /*
     * Store work (background thread)
     */

    private void loadPrice(@Nullable IInAppBillingService service, @NonNull Product product) {
        String price = null;
        long priceAmountMicros = 0;
        String priceCurrency = null;

        if (service != null) {
            try {
                String packageName = mContext.getPackageName();
                if (service.isBillingSupported(API_VERSION, packageName, product.itemType)
                        == IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> skus = new ArrayList<>();
                    skus.add(product.getSku());
                    Bundle query = new Bundle();
                    query.putStringArrayList(ITEM_ID_LIST, skus);
                    Bundle details = service.getSkuDetails(API_VERSION, packageName, product.itemType, query);
                    ArrayList<String> detailsList = details != null ? details.getStringArrayList(DETAILS_LIST) : null;
                    if (getResponseCode(details) == IInAppBillingService.BILLING_RESPONSE_RESULT_OK && detailsList != null) {
                        for (String detail : detailsList) {
                            JSONObject skuDetails = new JSONObject(detail);
                            if (product.getSku().equals(skuDetails.optString("productId"))) {
                                price = skuDetails.optString("price", null);
                                priceAmountMicros = skuDetails.optLong("price_amount_micros");
                                priceCurrency = skuDetails.optString("price_currency_code", null);
                            }
                        }
                    }
                }
            } catch (RemoteException | JSONException e) {
                Debug.e(e);
            }
        }

        Debug.v("sku: %s, price: %s", product.getSku(), price);
        deliverPrice(product, price, priceAmountMicros, priceCurrency);
    }

    /**
     * Sets the price (or the not_available text) on the purchase order on the main thread and
     * tells the listener, unless the order was released meanwhile.
     */
    private void deliverPrice(@NonNull final Product product, @Nullable final String price,
                              final long priceAmountMicros, @Nullable final String priceCurrency) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(product.getSku())) {
                    synchronized (BillingHelper.this) {
                        if (mProducts.get(product.getSku()) != product) {
                            return;
                        }
                    }
                }
                product.priceAmountMicros = priceAmountMicros;
                product.priceCurrency = priceCurrency;
                product.purchaseOrder.setPrice(!TextUtils.isEmpty(price) ? price : mContext.getString(R.string.not_available));
                product.purchaseOrder.setPriceCurrency(priceCurrency);
                if (product.listener != null) {
                    product.listener.onPurchaseInfoReady();
                }
            }
        });
    }

    /**
     * Returns the store's purchase of the product, or null when it holds none.
     */
    @Nullable
    private JSONObject findPurchase(@Nullable IInAppBillingService service, @NonNull Product product) throws RemoteException {
        if (service == null) {
            return null;
        }
        String continuationToken = null;
        do {
            Bundle purchases = service.getPurchases(API_VERSION, mContext.getPackageName(), product.itemType, continuationToken);
            if (getResponseCode(purchases) != IInAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                return null;
            }
            ArrayList<String> dataList = purchases.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            if (dataList != null) {
                for (String purchaseData : dataList) {
                    JSONObject purchase = readPurchase(purchaseData, product);
                    if (purchase != null) {
                        return purchase;
                    }
                }
            }
            continuationToken = purchases.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return null;
    }

    /*
     * Helpers
     */

    /**
     * Parses purchase data; returns it only when it is a completed purchase of this app's product.
     */
    @Nullable
    private JSONObject readPurchase(@Nullable String purchaseData, @NonNull Product product) {
        if (purchaseData == null) {
            return null;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            if (product.getSku().equals(purchase.optString("productId"))
                    && mContext.getPackageName().equals(purchase.optString("packageName", mContext.getPackageName()))
                    && purchase.optInt("purchaseState", -1) == PURCHASE_STATE_PURCHASED) {
                return purchase;
            }
        } catch (JSONException e) {
            Debug.e(e);
        }
        return null;
    }

    /**
     * Saves the receipt of a purchase the store reported. Main thread.
     */
    private void recordPurchase(@NonNull Product product, @NonNull JSONObject purchase) {
        String purchaseToken = purchase.optString("purchaseToken", null);
        String orderId = purchase.optString("orderId", null);
        if (TextUtils.isEmpty(orderId)) {
            orderId = purchaseToken;
        }
        processPurchaseReceipt(mContext, product.purchaseOrder, orderId,
                product.priceAmountMicros / 1000000.0, product.priceCurrency, purchaseToken,
                purchase.optLong("purchaseTime", System.currentTimeMillis()));
    }

    private void reportCompleted(@NonNull final Product product, final int messageResourceId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (product.listener != null) {
                    product.listener.onPurchaseCompleted(messageResourceId);
                }
            }
        });
    }

    @NonNull
    private static String getItemType(String type) {
        return "Subscription".equals(type) ? ITEM_TYPE_SUBS : ITEM_TYPE_INAPP;
    }

    /**
     * The response code of a store answer. A missing code means OK, as the store leaves it out on
     * success in some answers.
     */
    private static int getResponseCode(@Nullable Bundle bundle) {
        if (bundle == null) {
            return IInAppBillingService.BILLING_RESPONSE_RESULT_ERROR;
        }
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return IInAppBillingService.BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) (long) (Long) code;
        }
        return IInAppBillingService.BILLING_RESPONSE_RESULT_ERROR;
    }

    /**
     * The message for a store answer that made no purchase.
     */
    private static int getMessageResourceId(int responseCode) {
        // Only a recorded purchase reports purchase_completed, so no code maps to it here.
        switch (responseCode) {
            case IInAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED:
                return R.string.purchase_canceled;
            default:
                return R.string.purchase_failed;
        }
    }
}
