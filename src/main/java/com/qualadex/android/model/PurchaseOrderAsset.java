/*
 * A purchasable product record that moves between several forms: fields mapped by Gson from server
 * JSON (the @Expose ones), a row read from a Cursor, ContentValues and ContentProviderOperation
 * batches for the local content provider, and a Parcel. The insert and delete batch builders are
 * keyed on the inherited id and cover the purchase order row together with its category,
 * navigation-item and media rows; the insert batch also adds attachment rows. Each form keeps only
 * some of the fields: the Parcel carries seven strings, ContentValues carries scalar columns but
 * no id arrays, and price, receipt and navigation items live only in memory. compareTo ranks
 * records by descending order value.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "purchase_orders/all")
public class PurchaseOrderAsset extends BaseAsset implements Comparable<PurchaseOrderAsset>
{
    /**
     * Column list for a query joining purchase_orders with purchase_order_types; both tables
     * contribute an id and a name, and the Cursor constructor looks up bare names such as "name",
     * so which one a duplicate resolves to depends on the column labels the query produces.
     */
    public static final String[] PROJECTION = {
            "purchase_orders.id",
            "purchase_orders.app_id",
            "purchase_orders.name",
            "purchase_orders.description",
            "purchase_orders.google_product_id",
            "purchase_orders.amazon_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.tagline",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.background_color_alpha",
            "purchase_orders.number_of_questions",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.upgrade_image_url",
            "purchase_order_types.id",
            "purchase_order_types.name"
    };

    /**
     * Same columns as PROJECTION followed by purchase_receipts columns; the Cursor constructor
     * reads none of the receipt columns, so purchase_receipt is filled only through
     * setPurchaseReceipt.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = {
            "purchase_orders.id",
            "purchase_orders.app_id",
            "purchase_orders.name",
            "purchase_orders.description",
            "purchase_orders.google_product_id",
            "purchase_orders.amazon_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.tagline",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.background_color_alpha",
            "purchase_orders.number_of_questions",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.upgrade_image_url",
            "purchase_order_types.id",
            "purchase_order_types.name",
            "purchase_receipts._id",
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.purchased_at",
            "purchase_receipts.mobile_created_at",
            "purchase_receipts.account_name",
            "purchase_receipts.synced",
            "purchase_receipts.trial_mode",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at"
    };

    /**
     * Column label the Cursor constructor looks for to fill purchase_order_type_name; the
     * projections list purchase_order_types.name instead, so the type name is read only when the
     * cursor exposes a column labelled exactly with this string.
     */
    public static final String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";

    /**
     * Each category id becomes one join-row insert; the empty default means an asset without
     * categories adds no such rows.
     */
    @Expose
    private int[] category_ids = new int[0];

    @Expose
    private int app_id;

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    private String google_product_id;

    @Expose
    private String amazon_product_id;

    /**
     * Stored in the sort_order column by both the Cursor constructor and getContentValues, and the
     * only key compareTo uses.
     */
    @Expose
    private int order;

    @Expose
    private String tagline;

    @Expose
    private int background_color_red;

    @Expose
    private int background_color_green;

    @Expose
    private int background_color_blue;

    /**
     * Alpha is a float while the three colour channels are ints, so it is read with getFloat and
     * stored as a float.
     */
    @Expose
    private float background_color_alpha;

    @Expose
    private int number_of_questions;

    @Expose
    private int number_of_quizzes;

    @Expose
    private int purchase_order_type_id;

    @Expose
    private int parent_id;

    /**
     * Written to ContentValues as a boolean and read back as true only when the column's integer
     * value is exactly 1.
     */
    @Expose
    private boolean is_free;

    @Expose
    private String tagline_html;

    @Expose
    private String description_html;

    @Expose
    private String upgrade_image_url;

    /**
     * Like category_ids, each entry becomes one join-row insert and the empty default adds none.
     */
    @Expose
    private int[] navigation_item_ids = new int[0];

    @Expose
    private int[] attachment_ids = new int[0];

    private String purchase_order_type_name;

    private PurchaseReceiptAsset purchase_receipt;

    /**
     * Resolved NavigationItemAsset objects, kept apart from navigation_item_ids; nothing in this
     * class keeps the two in step.
     */
    private ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();

    /**
     * price and priceCurrency are in-memory only: not read from the cursor, not written to
     * ContentValues and not parcelled.
     */
    private String price;

    private String priceCurrency;

    /**
     * Construction
     */

    public PurchaseOrderAsset()
    {
        super();
    }

    public PurchaseOrderAsset(Cursor cursor)
    {
        super(cursor);

        // Each lookup assigns a field only when getColumnIndex finds the column (it returns -1
        // otherwise), so a narrower projection leaves missing fields at their defaults of 0, 0f,
        // false or null, with the id arrays still empty.
        int index;

        index = cursor.getColumnIndex("app_id");
        if (index != -1) {
            app_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }
        index = cursor.getColumnIndex("google_product_id");
        if (index != -1) {
            google_product_id = cursor.getString(index);
        }
        index = cursor.getColumnIndex("amazon_product_id");
        if (index != -1) {
            amazon_product_id = cursor.getString(index);
        }
        // The database column sort_order fills the field named order.
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("tagline");
        if (index != -1) {
            tagline = cursor.getString(index);
        }
        index = cursor.getColumnIndex("background_color_red");
        if (index != -1) {
            background_color_red = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("background_color_green");
        if (index != -1) {
            background_color_green = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("background_color_blue");
        if (index != -1) {
            background_color_blue = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("background_color_alpha");
        if (index != -1) {
            background_color_alpha = cursor.getFloat(index);
        }
        index = cursor.getColumnIndex("number_of_questions");
        if (index != -1) {
            number_of_questions = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("number_of_quizzes");
        if (index != -1) {
            number_of_quizzes = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("purchase_order_type_id");
        if (index != -1) {
            purchase_order_type_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("parent_id");
        if (index != -1) {
            parent_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("is_free");
        if (index != -1) {
            // Any stored value other than 1, such as 0 or 2, leaves is_free false.
            is_free = cursor.getInt(index) == 1;
        }
        index = cursor.getColumnIndex("tagline_html");
        if (index != -1) {
            tagline_html = cursor.getString(index);
        }
        index = cursor.getColumnIndex("description_html");
        if (index != -1) {
            description_html = cursor.getString(index);
        }
        index = cursor.getColumnIndex("upgrade_image_url");
        if (index != -1) {
            upgrade_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex(PURCHASE_ORDER_TYPE_NAME);
        if (index != -1) {
            purchase_order_type_name = cursor.getString(index);
        }
    }

    // Important: Parcel read order must match write order
    public PurchaseOrderAsset(Parcel in)
    {
        // After the base-class data, reads the same seven strings writeToParcel emits; every other
        // field, including counts, colours, is_free, the id arrays and price, comes back at its
        // default after a round trip.
        super(in);

        name = in.readString();
        google_product_id = in.readString();
        amazon_product_id = in.readString();
        purchase_order_type_name = in.readString();
        tagline_html = in.readString();
        description_html = in.readString();
        upgrade_image_url = in.readString();
    }

    /**
     * Public Functions
     */

    @Override
    public int describeContents()
    {
        // Returns 0, the Parcelable value for contents that flag no special objects such as file
        // descriptors.
        return 0;
    }

    // Sort Orders from high to low
    @Override
    public int compareTo(@NonNull PurchaseOrderAsset another)
    {
        // Reversed comparison: order 5 against 3 returns -1, so 5 sorts first; equal orders return
        // 0 and keep their relative position under a stable sort such as Collections.sort.
        // Comparing with < and > instead of subtracting avoids int overflow at extreme values.
        if (getOrder() < another.getOrder()) {
            return 1;
        } else if (getOrder() > another.getOrder()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Getter / Setter
     */

    public int getAppId()
    {
        return app_id;
    }

    public void setAppId(int app_id)
    {
        this.app_id = app_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getGoogleProductId()
    {
        return google_product_id;
    }

    public void setGoogleProductId(String google_product_id)
    {
        this.google_product_id = google_product_id;
    }

    public String getAmazonProductId()
    {
        return amazon_product_id;
    }

    public void setAmazonProductId(String amazon_product_id)
    {
        this.amazon_product_id = amazon_product_id;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPriceCurrency()
    {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency)
    {
        this.priceCurrency = priceCurrency;
    }

    public int[] getCategoryIds()
    {
        // Returns the stored array itself, so writes into it change this asset and the join rows
        // built later.
        return category_ids;
    }

    public void setCategoryIds(int[] category_ids)
    {
        // Replaces the reference; createInsertDatabaseOperations iterates whatever array is set
        // here.
        this.category_ids = category_ids;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getTagline()
    {
        return tagline;
    }

    public void setTagline(String tagline)
    {
        this.tagline = tagline;
    }

    public int getBackgroundColorRed()
    {
        return background_color_red;
    }

    public void setBackgroundColorRed(int background_color_red)
    {
        this.background_color_red = background_color_red;
    }

    public int getBackgroundColorGreen()
    {
        return background_color_green;
    }

    public void setBackgroundColorGreen(int background_color_green)
    {
        this.background_color_green = background_color_green;
    }

    public int getBackgroundColorBlue()
    {
        return background_color_blue;
    }

    public void setBackgroundColorBlue(int background_color_blue)
    {
        this.background_color_blue = background_color_blue;
    }

    public float getBackgroundColorAlpha()
    {
        return background_color_alpha;
    }

    public void setBackgroundColorAlpha(float background_color_alpha)
    {
        this.background_color_alpha = background_color_alpha;
    }

    public int getNumberOfQuestions()
    {
        return number_of_questions;
    }

    public void setNumberOfQuestions(int number_of_questions)
    {
        this.number_of_questions = number_of_questions;
    }

    public int getNumberOfQuizzes()
    {
        return number_of_quizzes;
    }

    public void setNumberOfQuizzes(int number_of_quizzes)
    {
        this.number_of_quizzes = number_of_quizzes;
    }

    public int getPurchaseOrderTypeId()
    {
        return purchase_order_type_id;
    }

    public void setPurchaseOrderTypeId(int purchase_order_type_id)
    {
        this.purchase_order_type_id = purchase_order_type_id;
    }

    public int getParentId()
    {
        return parent_id;
    }

    public void setParentId(int parent_id)
    {
        this.parent_id = parent_id;
    }

    public boolean isFree()
    {
        return is_free;
    }

    public void setIsFree(boolean is_free)
    {
        this.is_free = is_free;
    }

    public int[] getNavigationItemIds()
    {
        return navigation_item_ids;
    }

    public void setNavigationItemIds(int[] navigation_item_ids)
    {
        this.navigation_item_ids = navigation_item_ids;
    }

    public ArrayList<NavigationItemAsset> getNavigationItems()
    {
        // Returns the live list, so callers' additions and removals affect this asset.
        return navigationItems;
    }

    public void setNavigationItems(ArrayList<NavigationItemAsset> navigationItems)
    {
        this.navigationItems = navigationItems;
    }

    public PurchaseReceiptAsset getPurchaseReceipt()
    {
        return purchase_receipt;
    }

    public void setPurchaseReceipt(PurchaseReceiptAsset purchase_receipt)
    {
        this.purchase_receipt = purchase_receipt;
    }

    public String getPurchaseOrderTypeName()
    {
        return purchase_order_type_name;
    }

    public void setPurchaseOrderTypeName(String purchase_order_type_name)
    {
        this.purchase_order_type_name = purchase_order_type_name;
    }

    public String getTaglineHtml() {
        return tagline_html;
    }

    public void setTaglineHtml(String tagline_html)
    {
        this.tagline_html = tagline_html;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public void setDescriptionHtml(String description_html) {
        this.description_html = description_html;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    public void setUpgradeImageUrl(String upgrade_image_url) {
        this.upgrade_image_url = upgrade_image_url;
    }

    public int[] getAttachmentIds()
    {
        return attachment_ids;
    }

    public void setAttachmentIds(int[] attachment_ids)
    {
        this.attachment_ids = attachment_ids;
    }

    /**
     * Database
     */

    @Override
    public Uri getDatabaseUri()
    {
        // Table URI for purchase orders; both batch builders pass it through
        // setUriAsCalledFromSyncAdapter before use.
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
    {
        ContentProviderOperation operation;
        Uri uri;
        // Operations are appended in a fixed order: the purchase order row, category join rows,
        // navigation-item join rows, an optional media row, then attachment join rows. For
        // example, two category ids, one navigation item id, a non-empty upgrade_image_url and no
        // attachments give 1 + 2 + 1 + 1 + 0 = 5 operations.
        ArrayList<ContentProviderOperation> applyBatch = new ArrayList<>();

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operation = ContentProviderOperation.newInsert(uri).withValues(getContentValues()).build();
        applyBatch.add(operation);

        // Need to add PurchaseOrdersCategories records

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(id)));
        // Each category id yields one insert pairing it with this asset's id at the per-order
        // categories URI; duplicate ids give duplicate inserts, and an empty array gives none.
        for (int category_id : category_ids) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("purchase_order_id", id);
            contentValues.put("category_id", category_id);
            operation = ContentProviderOperation.newInsert(uri).withValues(contentValues).build();
            applyBatch.add(operation);
        }

        // Need to add PurchaseOrdersNavigationItems records

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(id)));
        // Same pattern for navigation items, posted to the per-order navigation-items URI built
        // from id.
        for (int navigation_item_id : navigation_item_ids) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("purchase_order_id", id);
            contentValues.put("navigation_item_id", navigation_item_id);
            operation = ContentProviderOperation.newInsert(uri).withValues(contentValues).build();
            applyBatch.add(operation);
        }

        // Need to add Media for [upgrade_image]

        if (!TextUtils.isEmpty(upgrade_image_url)) {
            // TextUtils.isEmpty treats null and "" alike, so a media row holding only the url is
            // added just when a non-empty url is set.
            uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Media.CONTENT_URI);
            ContentValues contentValues = new ContentValues();
            contentValues.put("url", upgrade_image_url);
            operation = ContentProviderOperation.newInsert(uri).withValues(contentValues).build();
            applyBatch.add(operation);
        }

        // Need to add PurchaseOrdersAttachments records

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(id)));
        // Attachments come last, one insert per id at the per-order attachments URI.
        for (int attachment_id : attachment_ids) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("purchase_order_id", id);
            contentValues.put("attachment_id", attachment_id);
            operation = ContentProviderOperation.newInsert(uri).withValues(contentValues).build();
            applyBatch.add(operation);
        }

        return applyBatch;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
    {
        ContentProviderOperation operation;
        Uri uri;
        // Builds deletes for the purchase order row by id, then join rows in
        // PurchaseOrdersCategories and PurchaseOrdersNavigationItems whose purchase_order_id
        // matches, then media matching upgrade_image_url when it is non-empty. The join deletes
        // use each table's content URI rather than the per-order URIs of the insert batch, so the
        // selection clause alone narrows the rows.
        ArrayList<ContentProviderOperation> applyBatch = new ArrayList<>();

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operation = ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        applyBatch.add(operation);

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI);
        operation = ContentProviderOperation.newDelete(uri)
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                .build();
        applyBatch.add(operation);

        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI);
        operation = ContentProviderOperation.newDelete(uri)
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                .build();
        applyBatch.add(operation);

        if (!TextUtils.isEmpty(upgrade_image_url)) {
            uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Media.CONTENT_URI);
            // The match is by url, so every media row with that exact url falls under this
            // selection.
            operation = ContentProviderOperation.newDelete(uri)
                    .withSelection("url=?", new String[]{upgrade_image_url})
                    .build();
            applyBatch.add(operation);
        }

        return applyBatch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Base-class data is written first because the Parcel constructor calls super(in) before
        // reading these strings.
        super.writeToParcel(dest, flags);

        // Important: Parcel write order must match read order
        dest.writeString(name);
        dest.writeString(google_product_id);
        dest.writeString(amazon_product_id);
        dest.writeString(purchase_order_type_name);
        dest.writeString(tagline_html);
        dest.writeString(description_html);
        dest.writeString(upgrade_image_url);
    }

    @Override
    public ContentValues getContentValues()
    {
        // Adds the scalar columns to the base values; the id arrays go into join rows built in
        // createInsertDatabaseOperations, and type name, receipt, navigation items and price are
        // not stored here.
        ContentValues values = super.getContentValues();
        values.put("app_id", app_id);
        values.put("name", name);
        values.put("description", description);
        values.put("google_product_id", google_product_id);
        values.put("amazon_product_id", amazon_product_id);
        // The field order is stored under sort_order, the same column the Cursor constructor
        // reads.
        values.put("sort_order", order);
        values.put("tagline", tagline);
        values.put("background_color_red", background_color_red);
        values.put("background_color_green", background_color_green);
        values.put("background_color_blue", background_color_blue);
        values.put("background_color_alpha", background_color_alpha);
        values.put("number_of_questions", number_of_questions);
        values.put("number_of_quizzes", number_of_quizzes);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("parent_id", parent_id);
        // Stored through ContentValues as a Boolean; the Cursor constructor reads it back as an
        // int compared with 1.
        values.put("is_free", is_free);
        values.put("tagline_html", tagline_html);
        values.put("description_html", description_html);
        values.put("upgrade_image_url", upgrade_image_url);
        return values;
    }

    /**
     * Creator
     */

    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>()
    {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel in)
        {
            // Android unparcels through this static CREATOR, which delegates to the Parcel
            // constructor.
            return new PurchaseOrderAsset(in);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size)
        {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new PurchaseOrderAsset[size];
        }
    };
}
