/*
 * Holds one purchase receipt and moves it between a database row read through a Cursor,
 * ContentValues written to the table at getDatabaseUri, and JSON through its @Expose fields.
 * BaseState handles the shared columns and parcel data, and each method here calls the superclass
 * first before adding the receipt columns. The synced flag has no @Expose, so a Gson built to
 * exclude unexposed fields, as in ResponseAssetDeserializer, never reads or writes it. Only
 * getContentValues writes it, and only when it is true.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {

    /**
     * Android requires a public static CREATOR for a Parcelable. createFromParcel goes through the
     * Parcel constructor, so it restores only what that constructor reads.
     */
    public static final Parcelable.Creator<PurchaseReceiptAsset> CREATOR = new Parcelable.Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel source) {
            return new PurchaseReceiptAsset(source);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    /**
     * The Cursor constructor never reads this column, so an instance loaded from the database
     * starts with false until setSynced is called.
     */
    private boolean synced;

    @Expose
    private int purchase_order_id;

    @Expose
    private String platform;

    @Expose
    private String platform_receipt;

    @Expose
    private String payment_method;

    /**
     * Boxed, so it stays null until it is loaded from a cursor or set, and getPurchasedPrice
     * unboxes it.
     */
    @Expose
    private Double purchased_price;

    @Expose
    private String purchased_currency;

    @Expose
    private long purchased_at;

    @Expose
    private boolean trial_mode;

    @Expose
    private long starts_at;

    @Expose
    private long expires_at;

    @Expose
    private String subscription_data;

    public PurchaseReceiptAsset() {
    }

    /**
     * Each column is looked up by name and read only when the cursor has it, since getColumnIndex
     * gives -1 otherwise. A projection with only some columns leaves the rest at 0, null or false.
     * BaseState reads its shared columns first.
     */
    public PurchaseReceiptAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("purchase_order_id");
        if (index != -1) purchase_order_id = cursor.getInt(index);

        index = cursor.getColumnIndex("platform");
        if (index != -1) platform = cursor.getString(index);

        index = cursor.getColumnIndex("platform_receipt");
        if (index != -1) platform_receipt = cursor.getString(index);

        index = cursor.getColumnIndex("payment_method");
        if (index != -1) payment_method = cursor.getString(index);

        index = cursor.getColumnIndex("purchased_price");
        if (index != -1) purchased_price = cursor.getDouble(index);

        index = cursor.getColumnIndex("purchased_currency");
        if (index != -1) purchased_currency = cursor.getString(index);

        index = cursor.getColumnIndex("purchased_at");
        if (index != -1) purchased_at = cursor.getLong(index);

        index = cursor.getColumnIndex("trial_mode");
        // Booleans are stored as integers. Only the stored value 1 gives true, so 0 or any other
        // number gives false.
        if (index != -1) trial_mode = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("starts_at");
        if (index != -1) starts_at = cursor.getLong(index);

        index = cursor.getColumnIndex("expires_at");
        if (index != -1) expires_at = cursor.getLong(index);

        index = cursor.getColumnIndex("subscription_data");
        if (index != -1) subscription_data = cursor.getString(index);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    public PurchaseReceiptAsset(Parcel in) {
        super(in);
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values so the shared columns go into the same row. The keys
        // here must match the names the Cursor constructor reads.
        final ContentValues values = super.getContentValues();

        values.put("purchase_order_id", purchase_order_id);
        values.put("platform", platform);
        values.put("platform_receipt", platform_receipt);
        values.put("payment_method", payment_method);
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("purchased_at", purchased_at);
        // ContentValues holds a Boolean, which SQLite stores as 1 or 0, and the == 1 test on read
        // turns it back into a boolean.
        values.put("trial_mode", trial_mode);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("subscription_data", subscription_data);

        // The synced column is only written once the flag has been set.
        if (synced) {
            // When the flag is false the key is left out entirely, so an update with these values
            // keeps whatever synced value the row already holds.
            values.put("synced", true);
        }

        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public void setPurchaseOrderId(final int purchale_order_id) {
        this.purchase_order_id = purchale_order_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(final String platform) {
        this.platform = platform;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    public void setPlatformReceipt(final String platform_receipt) {
        this.platform_receipt = platform_receipt;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(final String payment_method) {
        this.payment_method = payment_method;
    }

    /**
     * Needs a price to have been set or loaded first, because unboxing a null purchased_price
     * throws NullPointerException.
     */
    public double getPurchasedPrice() {
        return purchased_price;
    }

    public void setPurchasedPrice(final double purchased_price) {
        this.purchased_price = purchased_price;
    }

    public String getPurchasedCurrency() {
        return purchased_currency;
    }

    public void setPurchasedCurrency(final String purchased_currency) {
        this.purchased_currency = purchased_currency;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public void setPurchasedAt(final long purchased_at) {
        this.purchased_at = purchased_at;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    public void setTrialMode(final boolean trial_mode) {
        this.trial_mode = trial_mode;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public void setStartsAt(final long starts_at) {
        this.starts_at = starts_at;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public void setExpiresAt(final long expires_at) {
        this.expires_at = expires_at;
    }

    public String getSubscriptionData() {
        return subscription_data;
    }

    public void setSubscriptionData(final String subscription_data) {
        this.subscription_data = subscription_data;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(final boolean synced) {
        this.synced = synced;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
