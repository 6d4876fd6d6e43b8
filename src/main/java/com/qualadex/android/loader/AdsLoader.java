/*
 * Works out, off the UI thread, whether ads should be shown and with which partner and site ids.
 * loadInBackground reads two product variables through AssetHelper, looking each one up by a
 * string resource. Only when both values are non-empty does it check the user's upgrade status.
 * Any early exit leaves the AdInfo at its defaults: displayAds false and both ids null.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.billing.UpgradeStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;

/**
 * AdInfo is a non-static inner class, so each instance belongs to an AdsLoader; here one is
 * created only inside loadInBackground.
 */
public class AdsLoader extends AsyncTaskLoader<AdsLoader.AdInfo> {

    // Public classes ==================================================================================================

    public class AdInfo {

        // Members =========================================================================================================

        public boolean displayAds;
        /**
         * partner_id and site_id are set together, and only when both product variables hold
         * non-empty values.
         */
        public String partner_id;
        public String site_id;

    }

    // Private members =================================================================================================

    private Context mContext;

    // Loader methods ==================================================================================================

    public AdsLoader(@NonNull Context context) {
        super(context);

        Debug.v();

        mContext = context;
    }

    /**
     * The site id is looked up only after the partner id passes its check, so a missing partner id
     * skips the second query.
     */
    @Override
    public AdInfo loadInBackground() {
        Debug.v();

        // Set data
        AdInfo adInfo = new AdInfo();

        // Get partner id
        ProductVarAsset partnerIdProductVar = AssetHelper.loadProductVar(mContext.getContentResolver(), mContext.getResources().getString(R.string.adcolony_partner_id));

        // Make sure exist
        if ((partnerIdProductVar != null) &&
                (!TextUtils.isEmpty(partnerIdProductVar.getValue()))) {

            // Get site id
            ProductVarAsset siteIdProductVar = AssetHelper.loadProductVar(mContext.getContentResolver(), mContext.getResources().getString(R.string.adcolony_site_id));

            // Make sure exist
            if ((siteIdProductVar != null) &&
                    (!TextUtils.isEmpty(siteIdProductVar.getValue()))) {

                // Set partner and site id
                adInfo.partner_id = partnerIdProductVar.getValue();
                // The ids are stored before the upgrade check, so a user on an active trial still
                // gets both ids but displayAds stays false.
                adInfo.site_id = siteIdProductVar.getValue();

                // Get upgrade status
                UpgradeStatus inAppPurchaseStatus = UserHelper.getUpgradeStatus(mContext, new NavigationItemAsset());

                // Display ads based on status
                if (!UpgradeStatus.Status.TRIAL_ACTIVE.equals(inAppPurchaseStatus.status)) {

                    // Display ads
                    adInfo.displayAds = (inAppPurchaseStatus.highestNonTrialActivePurchaseOrder == null ||
                            inAppPurchaseStatus.highestNonTrialActivePurchaseOrder.isFree());
                }
            }
        }

        // Example: with both ids present and a status other than TRIAL_ACTIVE, displayAds is true
        // when there is no highest non-trial active purchase order, or when that order reports
        // isFree(); a paid order gives false.
        Debug.v("showAds: %b, partnerId: %s, siteId: %s", adInfo.displayAds, adInfo.partner_id, adInfo.site_id);

        return adInfo;
    }
}
