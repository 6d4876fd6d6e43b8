/*
 * Keeps per-device user state in the default shared preferences (the active user name and the set
 * of logins seen) and derives purchase information for a user from purchase order and receipt
 * assets loaded through AssetHelper. getUpgradeStatus first decides whether a navigation item is
 * sold by subscription or by tiered pricing. It then scans the user's owned orders and their
 * receipts, judging each with isPurchaseReceiptActive against one captured timestamp, and settles
 * on a status. savePurchaseReceipt turns a completed purchase into a saved receipt state, uploads
 * states for the user returned by getActiveUser, starts a user sync only after a successful
 * upload, and reports the purchase to analytics. Every preference access goes through
 * getSharedPreferences, which yields null instead of throwing.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.common.primitives.Ints;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.billing.UpgradeStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static methods and constant keys, so callers share the preference file but no object
 * state.
 */
public class UserHelper {

    /**
     * Preference keys: ACTIVE_USER stores a single string, PREVIOUS_USERS a string set, both in
     * the default preferences file.
     */
    private static final String ACTIVE_USER = "prefs_active_user";
    private static final String PREVIOUS_USERS = "prefs_previous_users";

    /**
     * Set the active user.  Pass null to clear active user.
     */
    public static void setActiveUser(Context context, @Nullable String accountName) {
        Debug.v(accountName);

        // A null context or unavailable preferences makes the call a silent no-op.
        if (context != null) {
            SharedPreferences userPrefs = getSharedPreferences(context);
            if (userPrefs != null) {
                // Passing a null value to putString removes the key, which is how clearing works.
                // commit() writes synchronously before returning.
                userPrefs.edit().putString(ACTIVE_USER, accountName).commit();
            }
        }
    }

    /**
     * Returns the active user, lower-cased, or null if none is set.
     */
    @Nullable
    public static String getActiveUser(Context context) {
        String activeUserLogin = null;

        if (context != null) {
            SharedPreferences userPrefs = getSharedPreferences(context);
            if (userPrefs != null) {
                activeUserLogin = userPrefs.getString(ACTIVE_USER, null);
            }
        }

        // Lower-casing happens on read, so the stored value keeps its case. A stored "JDoe" comes
        // back as "jdoe", using the default locale's rules.
        return (activeUserLogin != null ? activeUserLogin.toLowerCase(): null);
    }

    /**
     * Loads every owned order with no type filter and all flags false. Each entry is the first two
     * characters of the name plus the id in brackets, so orders "Gold" (7) and "X" (9) give "Go
     * (7), X (9)". No orders gives "".
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset userAsset) {
        StringBuilder ownedPackages = new StringBuilder();

        ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), userAsset, null, false, false, false, false, false);
        Debug.v("Owned orders: %s", purchaseOrders);

        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            // The separator goes only before the second and later entries, so the result never
            // starts or ends with ", ".
            if (ownedPackages.length() > 0) {
                ownedPackages.append(", ");
            }

            String name = purchaseOrder.getName();
            // A null name counts as empty, giving an entry such as " (7)" instead of failing on
            // substring.
            if (name == null) {
                name = "";
            }
            if (name.length() > 2) {
                name = name.substring(0, 2);
            }

            ownedPackages.append(name).append(" (").append(purchaseOrder.getId()).append(")");
        }

        Debug.v(ownedPackages);

        return ownedPackages.toString();
    }

    /**
     * Same entry format as getOwnedPackagesString, but for the single highest owned "Tiered
     * Pricing" order. It returns "" when the load finds none.
     */
    @NonNull
    public static String getHighestOwnedPackage(@NonNull Context context, @NonNull UserAsset userAsset) {
        String highestOwnedPackage = "";

        PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrderHighestOwned(context.getContentResolver(), userAsset, "Tiered Pricing");

        if (purchaseOrder != null) {
            String name = purchaseOrder.getName();
            if (name == null) {
                name = "";
            }
            if (name.length() > 2) {
                name = name.substring(0, 2);
            }

            highestOwnedPackage = name + " (" + purchaseOrder.getId() + ")";
        }

        return highestOwnedPackage;
    }

    /**
     * The pricing type comes from whether any subscription orders are linked to the navigation
     * item, whose id is passed as a string. The status is then chosen from the user's owned orders
     * of that type.
     */
    @NonNull
    @VisibleForTesting
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context,
                                                 @NonNull NavigationItemAsset navigationItem,
                                                 @Nullable UserAsset userAsset) {
        Debug.v("navigationItem: %s", navigationItem);

        UpgradeStatus upgradeStatus = new UpgradeStatus();

        // Captured once so every receipt in the loop is judged against the same instant.
        long currentTime = System.currentTimeMillis();

        ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersFromNavigationItem(
                context.getContentResolver(),
                String.valueOf(navigationItem.getId()),
                "Subscription");

        // Even one linked subscription order makes the whole item "Subscription"; only an empty
        // list falls back to tiered pricing.
        if (purchaseOrders.size() > 0) {
            // Got one, so set to subscription.
            upgradeStatus.type = "Subscription";
        } else {
            // Got zero, so set to tiered pricing.
            upgradeStatus.type = "Tiered Pricing";
        }

        Debug.v("Type: %s", upgradeStatus.type);

        // Retrieve the owned orders of the determined type.
        purchaseOrders = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(),
                userAsset, upgradeStatus.type, true, true, false, true, false);

        // By this point the list holds owned orders of the chosen type. The two-argument overload
        // passes a null userAsset into that load.
        Debug.v("Total owned orders: %d", purchaseOrders.size());

        // Each order lands in at most one of three slots: an active trial (latest expiry kept), an
        // inactive trial (latest expiry kept), or an active paid order.
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            /**
             * Tiered pricing orders always apply; subscription orders only apply
             * when they are attached to this navigation item.
             */
            if ("Tiered Pricing".equals(upgradeStatus.type)
                    || ("Subscription".equals(upgradeStatus.type)
                        && Ints.asList(purchaseOrder.getNavigationItemIds()).contains(navigationItem.getId()))) {
                // Orders without a receipt are ignored entirely, so they can't affect the status.
                PurchaseReceiptAsset receipt = purchaseOrder.getPurchaseReceipt();
                if (receipt != null) {
                    if (receipt.isTrialMode()) {
                        /**
                         * Check for active trial mode.
                         */
                        if (isPurchaseReceiptActive(receipt, currentTime)) {
                            // Keep the one expiring last.
                            if (upgradeStatus.highestTrialActivePurchaseOrder == null) {
                                upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                            } else {
                                // A new active trial replaces the held one only if the held
                                // receipt is non-null and expires strictly earlier. With equal
                                // expiries, the first one seen stays.
                                if (upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt() != null &&
                                        upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() < receipt.getExpiresAt()) {
                                    upgradeStatus.highestTrialActivePurchaseOrder = purchaseOrder;
                                }
                            }
                        } else {
                            /**
                             * Not active, so check if still the latest expired.
                             */
                            if (upgradeStatus.latestExpiredPurchaseOrder == null) {
                                // "Not active" covers trials whose start is still in the future as
                                // well as ones already past their expiry.
                                upgradeStatus.latestExpiredPurchaseOrder = purchaseOrder;
                            } else {
                                // Same replacement rule as for active trials: a strictly later
                                // expiry wins, and a held order with a null receipt is never
                                // replaced.
                                if (upgradeStatus.latestExpiredPurchaseOrder.getPurchaseReceipt() != null &&
                                        upgradeStatus.latestExpiredPurchaseOrder.getPurchaseReceipt().getExpiresAt() < receipt.getExpiresAt()) {
                                    upgradeStatus.latestExpiredPurchaseOrder = purchaseOrder;
                                }
                            }
                        }
                    } else {
                        /**
                         * Check for active paid mode.
                         */
                        if (isPurchaseReceiptActive(receipt, currentTime)) {
                            // No comparison here: the last active paid order in load order
                            // overwrites any earlier one.
                            upgradeStatus.highestNonTrialActivePurchaseOrder = purchaseOrder;
                        }
                    }
                }
            }
        }

        // type is always one of the two strings set above, so the default branch leaves status as
        // UpgradeStatus initialised it.
        switch (upgradeStatus.type) {
            case "Tiered Pricing":
                // An upgrade exists if further purchase orders are available beyond the active paid one.
                boolean contentUpgradeAvailable = false;
                // With no active paid order, contentUpgradeAvailable stays false and the tiered
                // branch assigns no status at all.
                if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                    ArrayList<PurchaseOrderAsset> availablePurchaseOrders =  AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(),
                            upgradeStatus.highestNonTrialActivePurchaseOrder, false, false);

                    // Any order still available beyond the active paid one counts as an upgrade.
                    if (availablePurchaseOrders.size() > 0) {
                        contentUpgradeAvailable = true;
                    }
                }

                // An active trial outranks an expired one. With an active paid order, one active
                // trial and one expired trial, the result is TRIAL_ACTIVE.
                if (contentUpgradeAvailable) {
                    if (upgradeStatus.highestTrialActivePurchaseOrder == null &&
                            upgradeStatus.latestExpiredPurchaseOrder == null) {
                        upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                    } else if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                        upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                    } else if (upgradeStatus.latestExpiredPurchaseOrder != null) {
                        upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                    }
                }

                break;

            case "Subscription":
                // Precedence is active paid, then active trial, then expired trial. A user with no
                // receipts at all gets UPGRADE_AVAILABLE.
                if (upgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                    upgradeStatus.status = UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;
                } else if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
                    upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                } else if (upgradeStatus.latestExpiredPurchaseOrder != null) {
                    upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                } else {
                    upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                }

                break;

            default:
                break;
        }

        Debug.v("upgradeStatus: %s, data: %s", upgradeStatus.status, upgradeStatus);

        return upgradeStatus;
    }

    /**
     * Convenience form for callers without a user asset; it passes null through to the
     * owned-orders lookup.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context, @NonNull NavigationItemAsset navigationItem) {
        return getUpgradeStatus(context, navigationItem, null);
    }

    /**
     * Check if we're in the active date window.
     */
    public static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceipt) {
        // Judged against the clock at call time; the two-argument form lets a caller fix one
        // instant for many receipts.
        return isPurchaseReceiptActive(purchaseReceipt, System.currentTimeMillis());
    }

    /**
     * Both bounds are exclusive. With a start of 1000 and an expiry of 2000, times 1000 and 2000
     * give false and 1500 gives true. With an expiry of 0 the receipt stays active at any time
     * after 1000.
     */
    public static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceipt, long time) {
        Debug.v("time: %d, receipt: %s", time, purchaseReceipt);

        // Check if we're currently in the window; an expiry of 0 means no expiry.
        return (purchaseReceipt.getStartsAt() < time &&
                (purchaseReceipt.getExpiresAt() > time || purchaseReceipt.getExpiresAt() == 0));
    }

    /**
     * Called locally after purchase of an item, saves the new purchase receipt, uploads states and then syncs user data, and tracks the purchase.
     */
    public static void savePurchaseReceipt(final Context context,
                                           @NonNull String productIdColumnName,
                                           @NonNull String productId,
                                           final String orderId,
                                           final double price,
                                           @Nullable String purchasedCurrency,
                                           final String purchaseToken,
                                           final long purchasedAt,
                                           @NonNull String platform,
                                           @NonNull String paymentMethod) {
        Debug.v("productId: %s, orderId: %s, price: %s, purchasedCurrency: %s, purchasedAt: %d, platform: %s, paymentMethod: %s, productIdColumnName: %s",
                productId, orderId, price, purchasedCurrency, purchasedAt, platform, paymentMethod, productIdColumnName);

        // A null context or empty productId skips everything, including the analytics call.
        if (context != null) {
            Debug.v("productId: %s, orderId: %s", productId, orderId);
            if (!TextUtils.isEmpty(productId)) {
                // The order is matched by the value in the named column, so the same method serves
                // differently keyed product ids.
                PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(),
                        productIdColumnName, productId);

                Debug.v(purchaseOrderAsset);

                // If no order matches, no receipt is saved or uploaded, but the purchase is still
                // tracked below.
                if (purchaseOrderAsset != null) {
                    // Prepare purchase receipt.
                    PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset();
                    // The order id is stored as the platform receipt and the purchase token as
                    // subscription data.
                    purchaseReceiptAsset.setPurchaseOrderId(purchaseOrderAsset.getId());
                    purchaseReceiptAsset.setPlatformReceipt(orderId);
                    purchaseReceiptAsset.setPlatform(platform);
                    purchaseReceiptAsset.setPaymentMethod(paymentMethod);
                    purchaseReceiptAsset.setPurchasedPrice(price);
                    purchaseReceiptAsset.setPurchasedCurrency(purchasedCurrency);
                    purchaseReceiptAsset.setSubscriptionData(purchaseToken);
                    purchaseReceiptAsset.setPurchasedAt(purchasedAt);

                    // Save the receipt as a state.
                    AssetHelper.saveState(context, purchaseReceiptAsset);

                    // Upload states now and sync user data once the upload succeeds.
                    SyncUtils.uploadStates(context, getActiveUser(context), new Callback<Boolean>() {
                        @Override
                        public void handleResult(Boolean result) {
                            Debug.v("Receipt upload successful: %b", result);

                            // The sync runs only after a true upload result. The upload targets
                            // whatever user getActiveUser returns at the moment of this call.
                            if (result) {
                                Debug.v("Triggering user data sync.");
                                SyncUtils.syncUser(true);
                            }
                        }
                    });
                }

                // Track the purchase.
                HashMap<String, String> properties = new HashMap<>();
                // Keys come from string resources. Values may be null, for example a null
                // purchasedCurrency, which HashMap accepts.
                properties.put(context.getString(R.string.property_platform), platform);
                properties.put(context.getString(R.string.property_payment_method), paymentMethod);
                properties.put(context.getString(R.string.property_product_id_column_name), productIdColumnName);
                properties.put(context.getString(R.string.property_product_id), productId);
                properties.put(context.getString(R.string.property_order_id), orderId);
                properties.put(context.getString(R.string.property_price), String.valueOf(price));
                properties.put(context.getString(R.string.property_currency), purchasedCurrency);
                properties.put(context.getString(R.string.property_purchase_token), purchaseToken);
                // purchasedAt is read as epoch milliseconds and formatted as an ISO 8601 string.
                properties.put(context.getString(R.string.property_purchased_at), Utils.formatDateAsISO8601(new Date(purchasedAt)));

                // The price goes into hundredths and the cast truncates toward zero: 2.5 becomes
                // 250 and 1.999 becomes 199.
                Analytics.getInstance().trackPurchase((long)(price * 100), properties);
            }
        }
    }

    /**
     * Save all users that have logged in.
     */
    public static void setUserLogins(@NonNull Context context, Set<String> logins) {
        Debug.v();

        SharedPreferences userPrefs = getSharedPreferences(context);
        if (userPrefs != null) {
            // Replaces the whole stored set in one synchronous commit; unavailable preferences
            // make this a no-op.
            userPrefs.edit().putStringSet(PREVIOUS_USERS, logins).commit();
        }
    }

    /**
     * Retrieves all users that have logged in.
     *
     * @return The set of users or an empty set.
     */
    public static Set<String> getUserLogins(@NonNull Context context) {
        Debug.v();

        Set<String> logins = new HashSet<>();
        SharedPreferences userPrefs = getSharedPreferences(context);
        if (userPrefs != null) {
            // Returns the stored set, or the fresh empty default when the key is absent. Under the
            // SharedPreferences contract the returned set must not be modified, so copy it before
            // adding a login and saving through setUserLogins.
            logins = userPrefs.getStringSet(PREVIOUS_USERS, logins);
        }

        return logins;
    }

    /**
     * Any exception from the lookup is swallowed and null is returned, so every caller's null
     * check turns the operation into a no-op instead of a crash.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences prefs = null;

        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception e) {
            // Preferences unavailable; callers handle null.
        }

        return prefs;
    }

}
