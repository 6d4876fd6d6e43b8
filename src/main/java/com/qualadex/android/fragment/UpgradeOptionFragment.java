/*
 * Shows a single upgrade purchase option: an optional banner image, description and tagline HTML,
 * and a buy button whose label and enabled state follow the price status. onCreate reads the asset
 * and position from the arguments. If the asset id is 0, it starts loader 110, which fetches the
 * upgrade orders for the navigation item, and onLoadFinished keeps the last one. Billing is
 * initialised through checkForPurchaseInfo only once the asset has a nonzero id, and its callbacks
 * re-render through updateView. A completed purchase switches the position to owned, hides the buy
 * button and notifies a hosting UpgradeActivity.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class UpgradeOptionFragment extends BaseUpgradeFragment {

    /**
     * updateView tests only for equality with this value, so -1 and any other position keep the
     * buy button visible.
     */
    public static final int PURCHASE_ORDER_POSITION_OWNED = 0;
    public static final int PURCHASE_ORDER_POSITION_STANDALONE = -1;

    private static final String FILE_PREFIX = "file:";
    /**
     * Used for both the arguments and the saved state, so a saved position replaces the one passed
     * at creation.
     */
    private static final String KEY_POSITION = "key_position";
    private ImageView mUpgradeImageView;
    private ContentWebView mDescriptionHtml;
    private ContentWebView mTaglineHtml;
    private Button mBuyButton;

    /**
     * Filled once in onCreate with the purchase order id held at that time; it is sent with the
     * view and button events.
     */
    private HashMap<String, String> mAnalyticsProperties = new HashMap<>();
    private PurchaseOrderAsset mPurchaseOrderAsset;
    private int mPosition;


    /**
     * The asset stored under "key_id" and the position are read back in onCreate; the position
     * decides whether the buy button is shown.
     */
    public static UpgradeOptionFragment newInstance(@NonNull NavigationItemAsset navigationItem, @NonNull PurchaseOrderAsset purchaseOrderAsset, int position) {
        Debug.v(purchaseOrderAsset);
        UpgradeOptionFragment upgradeOptionFragment = new UpgradeOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_id", purchaseOrderAsset);
        bundle.putParcelable("key_navigation_item", navigationItem);
        bundle.putInt(KEY_POSITION, position);
        upgradeOptionFragment.setArguments(bundle);
        return upgradeOptionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPurchaseOrderAsset = bundle.getParcelable("key_id");
            mPosition = bundle.getInt(KEY_POSITION);
        }

        // Saved state wins over the arguments, so an owned position set by onPurchaseCompleted
        // survives recreation.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(KEY_POSITION);
        }

        // The arguments must carry a "key_id" asset, or this dereference fails.
        int purchaseOrderId = mPurchaseOrderAsset.getId();
        Debug.v("purchaseOrder id: %s", purchaseOrderId);

        // An id of 0 means the real order is not known yet; loader 110 fetches it by navigation
        // item id, and forceLoad starts that fetch at once.
        if (purchaseOrderId == 0) {
            Debug.v("Starting loader");
            mLoaderManager.initLoader(110, null, this);
            Loader loader = mLoaderManager.getLoader(110);
            if (null != loader) {
                loader.forceLoad();
            }
        }

        // When the loader path is taken, this records id 0.
        mAnalyticsProperties.put(getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrderAsset.getId()));
        // Does nothing while the id is 0; billing is then started from onLoadFinished.
        checkForPurchaseInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_upgrade_option, container, false);

        mUpgradeImageView = (ImageView) mView.findViewById(R.id.upgrade_image);
        // Stays hidden unless updateView finds a non-empty image URL.
        mUpgradeImageView.setVisibility(View.GONE);
        mDescriptionHtml = (ContentWebView) mView.findViewById(R.id.description_html);
        mTaglineHtml = (ContentWebView) mView.findViewById(R.id.tagline_html);
        mBuyButton = (Button) mView.findViewById(R.id.buy_button);
        mBuyButton.setOnClickListener(this);
        // First render; while the price is still null, the button shows the loading state.
        updateView(110);

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Debug.v(isVisibleToUser);
        // The hint can arrive before the fragment is attached, so the event is tracked only once
        // the context and asset exist.
        if (isVisibleToUser && null != mContext && null != mPurchaseOrderAsset) {
            Analytics.getInstance()
                    .trackEvent(R.string.event_viewed_upgrade_screen, mAnalyticsProperties);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
        // Uses the same condition as checkForPurchaseInfo, so destroy is called only for an asset
        // that could have been initialised.
        if (mBillingHelper != null && mPurchaseOrderAsset.getId() != 0) {
            mBillingHelper.destroy(mContext, mPurchaseOrderAsset);
        }
    }

    @Override
    public void updateView(int loader) {
        Debug.v(loader);

        // Verify fragment is added and data is set
        if (!isAdded() || mPurchaseOrderAsset == null || mView == null) {
            return;
        }

        mView.setContentDescription(mPurchaseOrderAsset.getName());

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        String srcPath = mPurchaseOrderAsset.getUpgradeImageUrl();

        // Load the cached image if it exists, else attempt to load from the URL.
        if (!TextUtils.isEmpty(srcPath)) {
            // Returns a locally cached path or null; on null, the original URL is loaded from the
            // network.
            String bitmapPath = Utils.getBitmapPathIfExists(mContext, srcPath);
            if (null != bitmapPath) {
                // Paths starting with "images" are relative to the app assets.
                if (bitmapPath.startsWith("images")) {
                    // Append the asset directory if the bitmap path came from the assets.
                    bitmapPath = "///android_asset/" + bitmapPath;
                }
                srcPath = FILE_PREFIX + bitmapPath;
            }
            Debug.v("Loading image: %s", srcPath);
            mUpgradeImageView.setVisibility(View.VISIBLE);
            mUpgradeImageView.setContentDescription(srcPath);
            // A height of 0 tells Picasso to keep the aspect ratio while scaling to the screen
            // width.
            Picasso.with(mContext).load(srcPath).resize(displayMetrics.widthPixels, 0).into(mUpgradeImageView);
        }

        mDescriptionHtml.setText(mPurchaseOrderAsset.getDescriptionHtml());
        String text = mPurchaseOrderAsset.getTaglineHtml();

        // Position 0 is current version owned, position of -1 is standalone upgrade (not tied to bundle).
        if (PURCHASE_ORDER_POSITION_OWNED == mPosition) {
            mBuyButton.setVisibility(View.GONE);
            // Turns a pixel dimension into scaled units, e.g. 42 px / 3.0 scaledDensity = 14; the
            // cast truncates fractions.
            mTaglineHtml.setTextSize((int)(mContext.getResources().getDimensionPixelSize(R.dimen.text_copy) / displayMetrics.scaledDensity));
            text = getString(R.string.current_version_html);
        }
        // Drops the alpha byte and writes RGB as six hex digits, e.g. 0xFF212121 becomes
        // "#212121".
        mTaglineHtml.setTextColor(String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(mContext, R.color.color_text_primary)));
        mTaglineHtml.setText(text);

        // A null price means billing info has not arrived (LOADING); the not_available string
        // marks ERROR; any other price is READY.
        UpgradeActivity.LOADING_STATUS status = UpgradeActivity.LOADING_STATUS.LOADING;
        String price = mPurchaseOrderAsset.getPrice();
        if (null != price) {
            if (price.equals(getString(R.string.not_available))) {
                status = UpgradeActivity.LOADING_STATUS.ERROR;
            } else {
                status = UpgradeActivity.LOADING_STATUS.READY;
            }
        }

        // Runs even when the button is hidden for an owned option.
        updateButtonState(status);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        Debug.v("id: %d", i);
        switch (i) {
            case R.id.buy_button:
                onBuyButtonClick(mPurchaseOrderAsset);
                Analytics.getInstance()
                         .trackEvent(R.string.event_upgrade_button_pressed, mAnalyticsProperties);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.v();
        outState.putInt(KEY_POSITION, mPosition);
        super.onSaveInstanceState(outState);
    }

    private void updateButtonState(UpgradeActivity.LOADING_STATUS status) {
        Debug.v("Status: %s", status);
        // Can be reached before the view exists, so it returns without touching the button.
        if (null == mContext || null == mBuyButton) {
            return;
        }

        switch (status) {
            case LOADING:
                mBuyButton.setText(getString(R.string.loading));
                mBuyButton.setEnabled(false);
                break;
            case ERROR:
                mBuyButton.setText(getString(R.string.not_available));
                mBuyButton.setEnabled(false);
                break;
            case READY:
                // READY is reached only with a non-null price, so the button shows that price
                // text.
                mBuyButton.setText(mPurchaseOrderAsset.getPrice());
                mBuyButton.setEnabled(true);
                break;
        }
    }

    private void checkForPurchaseInfo() {
        Debug.v();
        // An id of 0 means the loader has not supplied the real order yet; this fragment is passed
        // as the listener for the info and purchase callbacks.
        if (mBillingHelper != null && mPurchaseOrderAsset.getId() != 0) {
            mBillingHelper.init(mContext, mPurchaseOrderAsset, "Tiered Pricing", this);
        }
    }

    @Override
    public void onPurchaseInfoReady() {
        Debug.v();
        // Re-renders so that the price now available turns the button to READY.
        updateView(110);
    }

    @Override
    public void onPurchaseCompleted(int stringRes) {
        // Every result is shown as a toast; only purchase_completed changes state.
        Debug.v(stringRes);
        if (null != mContext) {
            Toast.makeText(mContext, stringRes, Toast.LENGTH_LONG).show();
            if (R.string.purchase_completed == stringRes) {
                // Marks the option owned, so the re-render hides the buy button and shows the
                // current-version tagline.
                mPosition = PURCHASE_ORDER_POSITION_OWNED;
                updateView(110);
                if (mContext instanceof UpgradeActivity) {
                    ((UpgradeActivity) mContext).onPurchaseCompleted("Tiered Pricing");
                }
            }
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Debug.v("loader: %d", i);
        Loader loader;
        switch (i) {
            case 110:
                // The query is keyed by the navigation item id, not by the placeholder asset.
                loader = new PurchaseOrderUpgradeLoader(mContext, mNavigationItemAsset.getId(), "Tiered Pricing");
                break;
            default:
                loader = super.onCreateLoader(i, bundle);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, o);
        switch (id) {
            case 110:
                if (o instanceof PurchaseOrderUpgradeLoader.LoaderData) {
                    PurchaseOrderUpgradeLoader.LoaderData data = (PurchaseOrderUpgradeLoader.LoaderData) o;
                    ArrayList<PurchaseOrderAsset> purchaseOrderAssets = data.purchaseOrderAssets;

                    int size = purchaseOrderAssets.size();
                    // Takes the last order in the list, e.g. size 3 gives index 2.
                    int index = size == 0 ? 0 : size - 1;
                    mPurchaseOrderAsset = purchaseOrderAssets.get(index);
                    // With a real id in place, billing can now start; the view is refreshed later
                    // by onPurchaseInfoReady.
                    checkForPurchaseInfo();
                }
                break;
            default:
                super.onLoadFinished(loader, o);
                break;
        }
    }
}
