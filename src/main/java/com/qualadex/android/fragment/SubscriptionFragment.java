/*
 * Shows subscription purchase options, one row per purchase order, each with a buy button whose
 * label and enabled state depend on whether that order's price has arrived. Purchase orders come
 * from the creation arguments or, when none are passed, from a loader with id 110. Once orders
 * exist, the billing helper is initialised for each one, and its callbacks rebuild the rows
 * through updateView. mPurchaseOrderAssets is the state shared by rendering, billing setup and
 * teardown in onDestroy, and it is replaced wholesale when loader data arrives.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SubscriptionFragment extends BaseUpgradeFragment {

    /**
     * Fields
     */

    private static final String ARGS_PURCHASE_ORDERS = "args_purchase_orders";

    /**
     * Members
     */
    private TextView mDescription;

    private LinearLayout mOptionsHolder;

    /**
     * Starts as an empty list rather than null, so the size checks in onCreate,
     * checkForPurchaseInfo and onDestroy work before any arguments or loader data are applied.
     */
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<PurchaseOrderAsset>();

    /**
     * Constructors
     */

    /**
     * Creates a new instance.
     *
     * @param navigationItemAsset The NavigationItemAsset to display for this fragment.
     * @param purchaseOrderAssets The purchase orders to offer.
     * @return SubscriptionFragment instance.
     */
    public static SubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                   @NonNull ArrayList<? extends Asset> purchaseOrderAssets) {
        Debug.v();
        SubscriptionFragment fragment = new SubscriptionFragment();

        Bundle args = new Bundle();
        // Uses the same literal key as TabbedFragment.newInstance for the navigation item.
        args.putParcelable("key_navigation_item", navigationItemAsset);
        // The list is read back in onCreate as PurchaseOrderAsset elements, so callers are
        // expected to pass only purchase orders despite the wider parameter type.
        args.putParcelableArrayList(ARGS_PURCHASE_ORDERS, purchaseOrderAssets);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle arguments.
        Bundle args = getArguments();
        // Missing arguments or a missing list leave the empty default in place, and that empty
        // list starts the loader below.
        if (args != null) {
            ArrayList<PurchaseOrderAsset> assets = args.getParcelableArrayList(ARGS_PURCHASE_ORDERS);
            if (assets != null) {
                this.mPurchaseOrderAssets = assets;
            }
        }

        // Load data only if no purchase orders were passed in.
        int assetsSize = this.mPurchaseOrderAssets.size();
        Debug.v("purchaseOrderAssets size: %s", assetsSize);
        if (assetsSize == 0) {
            // Init loader.
            Debug.v("Starting loader");
            // initLoader creates the loader through onCreateLoader, or reuses an existing one with
            // the same id. forceLoad then requests a load straight away, and the result is
            // delivered to onLoadFinished.
            this.mLoaderManager.initLoader(110, null, this);
            Loader<Object> loader = this.mLoaderManager.getLoader(110);
            if (loader != null) {
                loader.forceLoad();
            }
        }

        // Check purchase info.
        checkForPurchaseInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Inflate main layout.
        mView = inflater.inflate(R.layout.fragment_subscription, container, false);

        // Set accessibility.
        mView.setContentDescription(mContext.getString(R.string.subscription));

        // Set views.
        mDescription = (TextView) mView.findViewById(R.id.description);
        mOptionsHolder = (LinearLayout) mView.findViewById(R.id.subscription_options_holder);

        // Load navigationItemAsset.
        NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(mContext.getContentResolver(), String.valueOf(mNavigationItemAsset.getId()));
        // The description key is a string-resource prefix followed by the item's navigation
        // destination, so each destination can have its own text. If either lookup returns null,
        // the view keeps the text from its layout.
        if (navigationItemAsset != null) {
            // Load the subscription description product var.
            String key = getString(R.string.subscription_description_) + navigationItemAsset.getNavigationDestination();
            ProductVarAsset productVarAsset = AssetHelper.loadProductVar(mContext.getContentResolver(), key);
            if (productVarAsset != null) {
                mDescription.setText(productVarAsset.getValue());
            }
        }

        // Update the UI.
        updateView(110);

        return mView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Debug.v("View clicked: %s", id);
        switch (id) {
            case R.id.buy_button:
                // The tag holds the row's purchase order, set in updateView, so one listener
                // serves every row's button.
                PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) v.getTag();
                onBuyButtonClick(purchaseOrderAsset);

                // Track event.
                HashMap<String, String> properties = new HashMap<String, String>();
                // The analytics property records only the id of the order whose button was
                // pressed.
                properties.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, properties);

                break;
        }
    }

    /**
     * The id argument is not read. Each call discards all rows and rebuilds them from
     * mPurchaseOrderAssets. It returns early when the fragment is detached, because getString and
     * getResources need an attached fragment.
     */
    @Override
    public void updateView(int id) {
        Debug.v();
        if (isAdded() == false)
            return;

        // Can be null after onLoadFinished copies a null list from the loader data.
        if (mPurchaseOrderAssets == null) {
            return;
        }

        // Reset content.
        this.mOptionsHolder.removeAllViews();
        PurchaseOrderAsset purchaseOrderAsset;

        int size = mPurchaseOrderAssets.size();

        LayoutInflater inflater = LayoutInflater.from(mContext);

        LinearLayout subscriptionOrder;
        TextView plan;
        Button button;
        UpgradeActivity.LOADING_STATUS status;
        View divider;

        for (int i = 0; i < size; i++) {

            // Get the product.
            purchaseOrderAsset = mPurchaseOrderAssets.get(i);

            // Inflate layout.
            subscriptionOrder = (LinearLayout) inflater.inflate(R.layout.subscription_option, mOptionsHolder, false);
            mOptionsHolder.addView(subscriptionOrder);

            // Get buy plan.
            plan = (TextView) subscriptionOrder.findViewById(R.id.plan);
            plan.setText(String.format(getString(R.string.subscription_plan), purchaseOrderAsset.getName()));

            // Setup buy button.
            button = (Button) subscriptionOrder.findViewById(R.id.buy_button);
            button.setTag(purchaseOrderAsset);
            button.setOnClickListener(this);

            // Determine status (loading, error, ready, etc...)
            status = UpgradeActivity.LOADING_STATUS.LOADING;
            // A null price means billing info has not arrived yet, so the row shows LOADING. A
            // price equal to the not_available string gives ERROR, and any other value, such as
            // "$4.99", gives READY.
            if (purchaseOrderAsset.getPrice() != null) {
                if (purchaseOrderAsset.getPrice().equals(getString(R.string.not_available))) {
                    // Status = purchase order error
                    status = UpgradeActivity.LOADING_STATUS.ERROR;
                } else {
                    // Status = purchase order ready
                    status = UpgradeActivity.LOADING_STATUS.READY;
                }
            }

            // Update button state.
            updateButtonState(button, status);

            // Special styling for last subscription (if more than 1 exists).
            if (size > 1 && i == size - 1) {
                // Only the last row is highlighted, and only when there are at least two orders.
                // For example, with three orders only index 2 is styled, and a single order gets
                // no highlight.
                subscriptionOrder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_primary));
                plan.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_primary));

                // Add the best value display.
                ProductVarAsset productVarAsset = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.subscription_best_value_display));
                // The best-value text comes from a product var, or from a string resource when
                // that var is missing. It is wrapped in strong tags and parsed by Html.fromHtml,
                // so it renders bold after the plan text.
                plan.setText(Html.fromHtml(String.format(Locale.getDefault(), "%s <strong>%s</strong>", plan.getText(), productVarAsset != null ? productVarAsset.getValue() : getString(R.string.best_value))));
            }

            // Add divider between subscriptions.
            if (i < size - 2) {
                // The divider condition is i < size - 2. With three orders only i = 0 qualifies,
                // so one divider goes between the first two rows and none goes before the last.
                // With one or two orders, no divider is added.
                divider = new View(mContext);
                divider.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
                divider.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_accent_one_60_transparent));
                divider.setAlpha(0.33f);
                mOptionsHolder.addView(divider);
            }
        }

        // The content description is the number of option rows.
        mOptionsHolder.setContentDescription(String.valueOf(size));
    }

    /**
     * LOADING and ERROR disable the button. READY reads the purchase order back from the button's
     * tag, so the tag must be set before this is called, as updateView does.
     */
    private void updateButtonState(@NonNull Button button, UpgradeActivity.LOADING_STATUS status) {
        Debug.v("Status: %s", status);
        switch (status) {
            case LOADING:
                button.setText(getString(R.string.loading));
                button.setEnabled(false);
                break;
            case ERROR:
                button.setText(getString(R.string.not_available));
                button.setEnabled(false);
                break;
            case READY:
                PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) button.getTag();
                // The format receives the price first and the name second, and the whole label is
                // upper-cased.
                button.setText(String.format(getString(R.string.buy_subscription), purchaseOrderAsset.getPrice(), purchaseOrderAsset.getName()).toUpperCase());
                button.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors checkForPurchaseInfo by releasing the billing helper for every order it may have
     * initialised.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Release the billing helper for each purchase order.
        if (mBillingHelper != null && mPurchaseOrderAssets.size() != 0) {
            for (PurchaseOrderAsset purchaseOrderAsset : this.mPurchaseOrderAssets) {
                mBillingHelper.destroy(mContext, purchaseOrderAsset);
            }
        }
    }

    /**
     * Other
     */

    private void checkForPurchaseInfo() {
        Debug.v();
        // Called from onCreate for orders passed as arguments and from onLoadFinished for loaded
        // orders. With an empty list nothing is initialised, and this fragment is passed to each
        // init as the callback target.
        if (mBillingHelper != null && mPurchaseOrderAssets.size() != 0) {
            // Initialize IAB helpers.
            for (PurchaseOrderAsset purchaseOrderAsset : this.mPurchaseOrderAssets) {
                mBillingHelper.init(mContext, purchaseOrderAsset, "Subscription", this);
            }
        }
    }

    /**
     * Callbacks
     */

    @Override
    public void onPurchaseInfoReady() {
        Debug.v();
        updateView(110);
    }

    @Override
    public void onPurchaseCompleted(int responseMessage) {
        // responseMessage is a string resource id, shown directly as the toast text. Only the
        // purchase_completed id refreshes the rows and notifies a host UpgradeActivity.
        Debug.v(responseMessage);
        if (mContext != null) {
            Toast.makeText(mContext, responseMessage, Toast.LENGTH_LONG).show();

            // Purchase completed, now update the UI.
            if (responseMessage == R.string.purchase_completed) {
                updateView(110);

                if (mContext instanceof UpgradeActivity) {
                    ((UpgradeActivity) mContext).onPurchaseCompleted("Subscription");
                }
            }
        }
    }

    /**
     * Loader Support
     */

    @Override
    public Loader<PurchaseOrderUpgradeLoader.LoaderData> onCreateLoader(int id, Bundle args) {
        Debug.v("loader: %d", id);
        Loader<PurchaseOrderUpgradeLoader.LoaderData> loader = null;
        // Only id 110 produces a loader; any other id returns null.
        switch (id) {
            case 110:
                // Retrieve purchase orders for this upgrade page.
                loader = new PurchaseOrderUpgradeLoader(mContext, mNavigationItemAsset.getId(), "Subscription");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, data);
        switch (id) {
            case 110:
                // The instanceof check guards the raw Loader signature. The list is replaced
                // first, then the rows are rebuilt, so they appear in the loading state before
                // billing is initialised for the new orders.
                if (data instanceof PurchaseOrderUpgradeLoader.LoaderData) {
                    PurchaseOrderUpgradeLoader.LoaderData loaderData = (PurchaseOrderUpgradeLoader.LoaderData) data;
                    mPurchaseOrderAssets = loaderData.purchaseOrderAssets;
                    updateView(110);
                    checkForPurchaseInfo();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No implementation needed.
    }

}
