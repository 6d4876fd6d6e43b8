package com.qualadex.android.billing;

import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * What a navigation item can be upgraded to, as worked out by UserHelper.getUpgradeStatus from
 * the user's purchase receipts: the order type that applies, the resulting status and the purchase
 * orders that decided it.
 */
public class UpgradeStatus {

    public enum Status {
        NO_UPGRADE_AVAILABLE,
        TRIAL_ACTIVE,
        TRIAL_EXPIRED,
        UPGRADE_AVAILABLE
    }

    /**
     * "Tiered Pricing" or "Subscription".
     */
    public String type;

    /**
     * Never null. It stays NO_UPGRADE_AVAILABLE when getUpgradeStatus assigns nothing, which under
     * tiered pricing means the highest owned order has no further orders above it.
     */
    public Status status = Status.NO_UPGRADE_AVAILABLE;

    /**
     * The active trial that expires last, or null.
     */
    public PurchaseOrderAsset highestTrialActivePurchaseOrder;

    /**
     * The expired trial that expired last, or null.
     */
    public PurchaseOrderAsset latestExpiredPurchaseOrder;

    /**
     * An active paid order, or null.
     */
    public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;

    @Override
    public String toString() {
        return "UpgradeStatus{type=" + type
                + ", status=" + status
                + ", highestTrialActivePurchaseOrder=" + highestTrialActivePurchaseOrder
                + ", latestExpiredPurchaseOrder=" + latestExpiredPurchaseOrder
                + ", highestNonTrialActivePurchaseOrder=" + highestNonTrialActivePurchaseOrder
                + "}";
    }
}
