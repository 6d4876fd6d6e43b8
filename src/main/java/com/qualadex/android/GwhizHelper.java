/*
 * Detects whether this install is upgrading from a legacy app and migrates that user's purchase.
 * isUpgradingGwhizApp reads a boolean product variable and, only if it is true and the preference
 * flag is not yet set, scans for a legacy file. migrateGwhizUser loads the highest Tiered Pricing
 * purchase order, then either records a zero-price receipt at once (paid-app flag) or asks
 * BillingHelper to check ownership asynchronously. Both success paths go through updateCompleted,
 * which sets the flag so later upgrade checks return false, and the callback gets null on success
 * or an error string.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.qualadex.android.billing.BillingHelper;
import com.qualadex.android.billing.BillingListener;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class GwhizHelper {

    /**
     * Set to true once a migration succeeds; hasCheckedGwhizUpgrade reads it to stop repeat
     * checks.
     */
    private static final String PREF_CHECKED_GWHIZ_UPGRADE = "pref_checked_gwhiz_upgrade";

    /**
     * Returns true only when the upgradable-app variable is true, no migration is recorded and a
     * legacy file exists; a missing variable counts as false.
     */
    public static boolean isUpgradingGwhizApp(@NonNull Context context) {
        Debug.v("Checking for Gwhiz Upgrade");
        boolean gwhizUpgradableApp = false;
        boolean isUpgrade = false;
        ProductVarAsset productVarAsset = AssetHelper.loadProductVar(context.getContentResolver(),
            context.getString(R.string.gwhiz_upgradable_app));
        if (productVarAsset != null) {
            gwhizUpgradableApp = productVarAsset.getBooleanValue();
        }
        Debug.v("gwhizUpgradableApp: %b", gwhizUpgradableApp);
        // The preference check runs first, so once updateCompleted has run the directory is never
        // scanned again.
        if (gwhizUpgradableApp && !hasCheckedGwhizUpgrade(context)) {
            isUpgrade = foundGwhizLegacyFile(context);
        }
        return isUpgrade;
    }

    /**
     * Reports through callback.handleResult, with null meaning the migration is done and a string
     * being the message to show; the result may arrive after this method returns.
     */
    public static void migrateGwhizUser(@NonNull final Context context, @NonNull UserAsset asset, @NonNull final Callback<String> callback) {
        Debug.v("Migrating Gwhiz User");
        final BillingHelper billingHelper;
        final PurchaseOrderAsset purchaseOrderAsset = AssetHelper
            .loadPurchaseOrderHighestAvailable(context.getContentResolver(), asset, "Tiered Pricing");
        // With no stored Tiered Pricing order, the user gets the not-synced message and nothing is
        // written.
        if (purchaseOrderAsset == null) {
            callback.handleResult(context.getString(R.string.ua_purchase_receipts_not_synced));
            return;
        }

        boolean gwhizPaidApp = false;
        ProductVarAsset productVarAsset = AssetHelper.loadProductVar(context.getContentResolver(),
            context.getString(R.string.gwhiz_paid_app));
        if (productVarAsset != null) {
            gwhizPaidApp = productVarAsset.getBooleanValue();
        }
        Debug.v("gwhiz_paid_app: %b", gwhizPaidApp);

        // The paid-app path finishes synchronously; otherwise the outcome arrives later through
        // the BillingListener.
        if (gwhizPaidApp) {
            Debug.v("App is paid. Granting highest access...");
            // Ties the receipt to this device by appending the result of Utils.SHA1 on
            // Build.SERIAL to a fixed prefix.
            String productId = "gwhiz_com.gwhizmobile.langemedicalflashcards.pathology_" + Utils.SHA1(Build.SERIAL);
            BillingHelper.processPurchaseReceipt(context, purchaseOrderAsset, productId, 0.00, null, null, 0L);
            updateCompleted(context, callback);
        } else {
            Debug.v("App has in-app purchases. Checking product ownership...");
            billingHelper = BillingHelper.getInstance(context);
            // init must come before checkPurchase below, because the listener registered here
            // receives that check's result.
            billingHelper.init(context, purchaseOrderAsset, "Tiered Pricing", new BillingListener() {
                @Override
                public void onPurchaseInfoReady() {
                    Debug.v();
                }

                @Override
                public void onPurchaseCompleted(int messageResourceId) {
                    Debug.v(messageResourceId);
                    // The helper is destroyed on either outcome, before the callback runs.
                    billingHelper.destroy(context, purchaseOrderAsset);
                    // Only the purchase_completed message counts as success; any other id leaves
                    // the flag unset, so the upgrade is offered again later.
                    if (messageResourceId == R.string.purchase_completed) {
                        updateCompleted(context, callback);
                    } else {
                        if (callback != null) {
                            callback.handleResult(context.getString(R.string.ua_purchase_receipts_not_synced));
                        }
                    }
                }
            });
            billingHelper.checkPurchase(purchaseOrderAsset, "Tiered Pricing");
        }
    }

    private static boolean hasCheckedGwhizUpgrade(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_CHECKED_GWHIZ_UPGRADE, false);
    }

    /**
     * Appends the variable's value to the parent of the files directory, then scans that path's
     * parent directory for a regular file whose name starts with the path's last segment, so
     * suffixed variants match too; for a value "/x/legacy.db" a file "legacy.db-journal" in "x"
     * counts.
     */
    private static boolean foundGwhizLegacyFile(@NonNull Context context) {
        Debug.v();
        String gwhizUpgradeFileVar = "";
        boolean foundFile = true;
        ProductVarAsset productVarAsset = AssetHelper.loadProductVar(context.getContentResolver(),
            context.getString(R.string.gwhiz_upgrade_file));
        if (productVarAsset != null) {
            gwhizUpgradeFileVar = productVarAsset.getValue();
        }
        Debug.v("gwhiz_upgrade_file: %s", gwhizUpgradeFileVar);
        File gwhizFile = new File(context.getFilesDir().getParent() + gwhizUpgradeFileVar);
        File gwhizFileDir = gwhizFile.getParentFile();
        Debug.v("Search for matching files on device");
        if (gwhizFileDir != null) {
            // listFiles returns null when the directory is missing or unreadable, which yields
            // false.
            File[] files = gwhizFileDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Subdirectories are skipped even when their names match.
                    if (file.isFile()) {
                        if (file.getName().startsWith(gwhizFile.getName())) {
                            Debug.v("Found a Gwhiz legacy file");
                            return foundFile;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * commit writes synchronously, so the flag is stored before the callback hears of success.
     */
    @SuppressLint("AndroidLintCommitPrefEdits")
    private static void updateCompleted(@NonNull Context context, Callback<String> callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_CHECKED_GWHIZ_UPGRADE, true).commit();

        // null for success, string for error
        if (callback != null) {
            callback.handleResult(null);
        }
    }
}
