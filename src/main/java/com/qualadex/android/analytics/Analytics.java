package com.qualadex.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belmenia.sdk.AttributeMap;
import com.belmenia.sdk.Carnival;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends the app's events, identity and profile to the bundled push SDK (Carnival): events by the
 * text of their string resource, the user as the SDK's user id and e-mail, and profile values as
 * device attributes. Until initialize has started the SDK, nothing is sent.
 */
public class Analytics {

    /**
     * Name of the string resource with the SDK app key (40 characters). It is looked up by name,
     * so a build without it runs with the SDK off.
     */
    private static final String APP_KEY_RESOURCE_NAME = "carnival_app_key";

    // Event that has no string resource of its own.
    private static final String EVENT_PURCHASE = "Purchase";

    // Device attributes.
    private static final String ATTRIBUTE_TRIAL_STATUS = "trial_status";
    private static final String ATTRIBUTE_TRIAL_EXPIRES_AT = "trial_expires_at";
    private static final String ATTRIBUTE_OWNED_PACKAGES = "owned_packages";
    private static final String ATTRIBUTE_HIGHEST_OWNED_PACKAGE = "highest_owned_package";
    private static final String ATTRIBUTE_LAST_RESET_AT = "last_reset_at";
    private static final String ATTRIBUTE_LAST_PURCHASE_AMOUNT = "last_purchase_amount";
    private static final String ATTRIBUTE_LAST_PURCHASED_AT = "last_purchased_at";

    // Values of ATTRIBUTE_TRIAL_STATUS.
    private static final String TRIAL_STATUS_NONE = "none";
    private static final String TRIAL_STATUS_ACTIVE = "active";
    private static final String TRIAL_STATUS_EXPIRED = "expired";

    // Profile property totals, kept until flush sends them.
    private static final String PREFS_NAME = "analytics";
    private static final String PREFS_PROFILE_PROPERTY = "profile_property_";
    private static final String PREFS_PENDING_PROFILE_PROPERTIES = "pending_profile_properties";

    private static Analytics sInstance;

    private Context mContext;
    private boolean mCarnivalInitialized;

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Starts the SDK with the app key. Called once, from Application.onCreate. A missing or
     * malformed key leaves the SDK off, and isCarnivalInitialized then returns false.
     */
    public void initialize(@NonNull Context context) {
        Debug.v();

        mContext = context.getApplicationContext();

        int appKeyId = mContext.getResources().getIdentifier(APP_KEY_RESOURCE_NAME, "string", mContext.getPackageName());
        if (appKeyId == 0) {
            Debug.w("No app key resource; the push SDK stays off.");
            return;
        }

        try {
            Carnival.startEngine(mContext, mContext.getString(appKeyId));
            mCarnivalInitialized = true;
        } catch (IllegalArgumentException e) {
            // startEngine refuses a key that is not 40 characters long.
            Debug.e(e);
        }

        Debug.v("Carnival initialized: %b", mCarnivalInitialized);
    }

    /**
     * True once the SDK was started, so its inbox and messages can be used.
     */
    public boolean isCarnivalInitialized() {
        return mCarnivalInitialized;
    }

    /**
     * True when the SDK is started and its last known unread message count is above zero. The
     * count is refreshed in the background on each call, so a new message shows on a later call.
     */
    public boolean showCarnivalMessages() {
        boolean show = false;
        if (mCarnivalInitialized) {
            int unreadMessageCount = Carnival.getUnreadMessageCount();
            Debug.v("unreadMessageCount: %d", unreadMessageCount);
            show = unreadMessageCount > 0;
        }
        return show;
    }

    /**
     * Logs the event named by the text of the string resource.
     */
    public void trackEvent(int eventNameResourceId) {
        trackEvent(eventNameResourceId, null);
    }

    /**
     * The SDK's events carry a name only, so the properties are logged here and not sent.
     */
    public void trackEvent(int eventNameResourceId, @Nullable HashMap<String, String> properties) {
        if (mContext == null) {
            return;
        }

        String eventName = mContext.getString(eventNameResourceId);
        Debug.v("event: %s, properties: %s", eventName, properties);

        if (mCarnivalInitialized) {
            Carnival.logEvent(eventName);
        }
    }

    /**
     * Sets the SDK's user id and user e-mail to the e-mail, and stores each non-null property as a
     * device attribute.
     */
    public void identify(@Nullable String email, @Nullable HashMap<String, String> properties) {
        Debug.v("email: %s, properties: %s", email, properties);

        if (!mCarnivalInitialized || TextUtils.isEmpty(email)) {
            return;
        }

        Carnival.setUserId(email, null);
        Carnival.setUserEmail(email, null);

        if (properties != null) {
            AttributeMap attributeMap = new AttributeMap();
            boolean hasAttributes = false;
            for (Map.Entry<String, String> property : properties.entrySet()) {
                if (property.getKey() != null && property.getValue() != null) {
                    attributeMap.putString(property.getKey(), property.getValue());
                    hasAttributes = true;
                }
            }
            if (hasAttributes) {
                setAttributes(attributeMap);
            }
        }
    }

    /**
     * Adds the amount to the total of the profile property named by the string resource. Totals
     * are kept on the device and sent by flush.
     */
    public void incrementProfileProperty(int propertyNameResourceId, int amount) {
        if (mContext == null) {
            return;
        }

        String propertyName = mContext.getString(propertyNameResourceId);
        SharedPreferences preferences = getPreferences();

        int total = preferences.getInt(PREFS_PROFILE_PROPERTY + propertyName, 0) + amount;
        Set<String> pending = new HashSet<>(preferences.getStringSet(PREFS_PENDING_PROFILE_PROPERTIES, new HashSet<String>()));
        pending.add(propertyName);

        preferences.edit()
                .putInt(PREFS_PROFILE_PROPERTY + propertyName, total)
                .putStringSet(PREFS_PENDING_PROFILE_PROPERTIES, pending)
                .apply();

        Debug.v("%s: %d", propertyName, total);
    }

    /**
     * Logs the purchase event and stores the amount, in cents, and the time as attributes.
     */
    public void trackPurchase(long amount, @Nullable HashMap<String, String> properties) {
        Debug.v("amount: %d, properties: %s", amount, properties);

        if (!mCarnivalInitialized) {
            return;
        }

        Carnival.logEvent(EVENT_PURCHASE);

        AttributeMap attributeMap = new AttributeMap();
        attributeMap.putInt(ATTRIBUTE_LAST_PURCHASE_AMOUNT, (int) amount);
        attributeMap.putDate(ATTRIBUTE_LAST_PURCHASED_AT, new Date());
        setAttributes(attributeMap);
    }

    /**
     * Sends the profile property totals changed since the last flush. The SDK sends its events by
     * itself; the start time only gives the logged time in the foreground.
     */
    public void flush(long appStartTime) {
        Debug.v("Foreground time: %d ms", System.currentTimeMillis() - appStartTime);

        if (!mCarnivalInitialized) {
            return;
        }

        final SharedPreferences preferences = getPreferences();
        final Set<String> pending = new HashSet<>(preferences.getStringSet(PREFS_PENDING_PROFILE_PROPERTIES, new HashSet<String>()));
        if (pending.isEmpty()) {
            return;
        }

        AttributeMap attributeMap = new AttributeMap();
        for (String propertyName : pending) {
            attributeMap.putInt(propertyName, preferences.getInt(PREFS_PROFILE_PROPERTY + propertyName, 0));
        }
        preferences.edit().remove(PREFS_PENDING_PROFILE_PROPERTIES).apply();

        Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
            @Override
            public void onSuccess() {
                Debug.v("Profile properties sent: %s", pending);
            }

            @Override
            public void onFailure(Error error) {
                Debug.v("Profile properties not sent: %s", error.getMessage());

                // Marked pending again, so the next flush sends them.
                Set<String> stillPending = new HashSet<>(preferences.getStringSet(PREFS_PENDING_PROFILE_PROPERTIES, new HashSet<String>()));
                stillPending.addAll(pending);
                preferences.edit().putStringSet(PREFS_PENDING_PROFILE_PROPERTIES, stillPending).apply();
            }
        });
    }

    /**
     * Sets the trial attributes from the active user's receipts: the status is "active" while any
     * trial receipt is in its window, "expired" when there are only past ones, and "none" without
     * trial receipts; the expiry is the latest one of the trial receipts.
     */
    public void updateTrialStatus() {
        UserAsset user = getActiveUser();
        if (!mCarnivalInitialized || user == null) {
            return;
        }

        boolean hasTrial = false;
        boolean trialActive = false;
        long trialExpiresAt = 0;

        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(),
                user, null, true, true, false, false, false)) {
            PurchaseReceiptAsset receipt = purchaseOrderAsset.getPurchaseReceipt();
            if (receipt != null && receipt.isTrialMode()) {
                hasTrial = true;
                trialActive |= UserHelper.isPurchaseReceiptActive(receipt);
                trialExpiresAt = Math.max(trialExpiresAt, receipt.getExpiresAt());
            }
        }

        String trialStatus = !hasTrial ? TRIAL_STATUS_NONE : (trialActive ? TRIAL_STATUS_ACTIVE : TRIAL_STATUS_EXPIRED);
        Debug.v("trialStatus: %s, trialExpiresAt: %d", trialStatus, trialExpiresAt);

        AttributeMap attributeMap = new AttributeMap();
        attributeMap.putString(ATTRIBUTE_TRIAL_STATUS, trialStatus);
        if (trialExpiresAt > 0) {
            attributeMap.putDate(ATTRIBUTE_TRIAL_EXPIRES_AT, new Date(trialExpiresAt));
        }
        setAttributes(attributeMap);
    }

    /**
     * Sets the packages the active user owns and the highest owned tier as attributes.
     */
    public void updatePurchasedPackageInfo() {
        UserAsset user = getActiveUser();
        if (!mCarnivalInitialized || user == null) {
            return;
        }

        AttributeMap attributeMap = new AttributeMap();
        attributeMap.putString(ATTRIBUTE_OWNED_PACKAGES, UserHelper.getOwnedPackagesString(mContext, user));
        attributeMap.putString(ATTRIBUTE_HIGHEST_OWNED_PACKAGE, UserHelper.getHighestOwnedPackage(mContext, user));
        setAttributes(attributeMap);
    }

    /**
     * Records now as the time the user's progress was reset.
     */
    public void updateLastResetAt() {
        if (!mCarnivalInitialized) {
            return;
        }

        AttributeMap attributeMap = new AttributeMap();
        attributeMap.putDate(ATTRIBUTE_LAST_RESET_AT, new Date());
        setAttributes(attributeMap);
    }

    /*
     * Private Methods
     */

    private void setAttributes(@NonNull AttributeMap attributeMap) {
        Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
            @Override
            public void onSuccess() {
                Debug.v("Attributes set.");
            }

            @Override
            public void onFailure(Error error) {
                Debug.v("Attributes not set: %s", error.getMessage());
            }
        });
    }

    @Nullable
    private UserAsset getActiveUser() {
        return mContext == null ? null : AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
