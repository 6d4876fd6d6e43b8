/*
 * Builds an upgrade prompt whose text depends on the purchase order type reported by a loader.
 * newInstance stores a navigation item and an optional purchase order, and onCreate reads them
 * back and starts loader 0. onCreateDialog builds an AlertDialog with the text views hidden.
 * onLoadFinished reveals and fills them using the views assigned in onCreateDialog. The
 * call-to-action opens an upgrade screen through FragmentFactory, choosing the purchase-order path
 * when an order exists and the subscription path otherwise.
 */
package com.qualadex.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Locale;

public class UpgradeDialogFragment extends SuperDialogFragment implements LoaderManager.LoaderCallbacks<PurchaseOrderUpgradeLoader.LoaderData> {

	/**
	 * The navigation item uses the literal key "key_navigation_item" instead; writes and reads
	 * must use the same keys.
	 */
	private static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

	private TextView mTitle;
	private TextView mSubtitle;
	private Button mCtaText;
	private Button mDismiss;

	private PurchaseOrderAsset mPurchaseOrder;
	/**
	 * Must be non-null for onCreateLoader and the call-to-action, which both read its id.
	 */
	private NavigationItemAsset mNavigationItemAsset;

	public static UpgradeDialogFragment newInstance(NavigationItemAsset navigationItemAsset, PurchaseOrderAsset purchaseOrder) {
		Debug.v();

		final UpgradeDialogFragment fragment = new UpgradeDialogFragment();

		final Bundle args = new Bundle();
		args.putParcelable("key_navigation_item", navigationItemAsset);
		args.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrder);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Debug.v();

		final Bundle bundle = getArguments();
		if (bundle != null) {
			mPurchaseOrder = bundle.getParcelable(ARGS_PURCHASE_ORDER);
			mNavigationItemAsset = bundle.getParcelable("key_navigation_item");
		}

		Debug.v("Purchase order: %s", mPurchaseOrder);

		// Loader id 0 with no arguments, and this fragment receives the callbacks.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Debug.v();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_upgrade, null);
		builder.setView(view);

		mTitle = (TextView) view.findViewById(R.id.title);
		mSubtitle = (TextView) view.findViewById(R.id.subtitle);
		mCtaText = (Button) view.findViewById(R.id.cta_text);
		mDismiss = (Button) view.findViewById(R.id.dismiss_button);

		// Wait until we've loaded data before showing text
		mTitle.setVisibility(View.GONE);
		mSubtitle.setVisibility(View.GONE);
		mCtaText.setVisibility(View.GONE);

		final Dialog dialog = builder.create();

		mDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug.v();
				dialog.dismiss();
			}
		});

		mCtaText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug.v();
				// A new asset is built with the same id, so the stored navigation item is never
				// modified.
				final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
				navigationItemAsset.setId(mNavigationItemAsset.getId());
				// For example, with an order the destination is "upgrade" with the order's id as
				// resource; without one it is "upgrade_subscription" with no resource id.
				if (mPurchaseOrder != null) {
					navigationItemAsset.setNavigationDestination("upgrade");
					navigationItemAsset.setResourceId(mPurchaseOrder.getId());
				} else {
					navigationItemAsset.setNavigationDestination("upgrade_subscription");
				}
				// mContext comes from getActivity in SuperDialogFragment, so the cast relies on
				// the fragment being attached.
				FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
				dialog.dismiss();
			}
		});

		// Both the back button and a touch outside the dialog close it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public Loader<PurchaseOrderUpgradeLoader.LoaderData> onCreateLoader(int id, Bundle args) {
		// The loader gets the navigation item's id and the literal "undefined"; forceLoad starts
		// loading right away instead of waiting for the framework.
		Loader<PurchaseOrderUpgradeLoader.LoaderData> loader = new PurchaseOrderUpgradeLoader(mContext, mNavigationItemAsset.getId(), "undefined");
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<PurchaseOrderUpgradeLoader.LoaderData> loader, PurchaseOrderUpgradeLoader.LoaderData data) {
		Debug.v("Purchase order type: %s", data.purchaseOrderType);

		mTitle.setVisibility(View.VISIBLE);
		mSubtitle.setVisibility(View.VISIBLE);
		mCtaText.setVisibility(View.VISIBLE);

		// Only the two listed types change the text; any other type just makes the views visible.
		switch (data.purchaseOrderType) {
			case "Subscription":
				// Lookup keys are built by appending the navigation destination to each prefix
				// string; for a destination "d" the key is the prefix followed by "d", and with no
				// navigation item the bare prefixes are used.
				String bubbleKey = getString(R.string.subscription_upgrade_popup_);
				String descriptionKey = getString(R.string.subscription_description_);
				if (mNavigationItemAsset != null) {
					String navigationDestination = mNavigationItemAsset.getNavigationDestination();
					bubbleKey += navigationDestination;
					descriptionKey += navigationDestination;
				}
				ProductVarAsset bubble = AssetHelper.loadProductVar(mContext.getContentResolver(), bubbleKey);
				// When no product variable exists for the key, the title falls back to the generic
				// subscription feature string.
				mTitle.setText(bubble != null ? bubble.getValue(): getString(R.string.subscription_feature));
				ProductVarAsset description = AssetHelper.loadProductVar(mContext.getContentResolver(), descriptionKey);
				// With no description found, the subtitle keeps whatever text the layout gave it.
				if (description != null)
					mSubtitle.setText(description.getValue());
				mCtaText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.btn_primary_color));
				mCtaText.setText(getString(R.string.subscribe_now));
				mDismiss.setText(getString(R.string.subscribe_later));

				break;
			case "Tiered Pricing":
				// Without a purchase order, the three views are shown with their layout text
				// unchanged.
				if (mPurchaseOrder != null) {
					// The purchase order name is formatted into each string and the result is
					// parsed as HTML, so markup in the strings is rendered.
					mTitle.setText(Html.fromHtml(String.format(Locale.getDefault(), getString(R.string.you_have_found_a_x_category), mPurchaseOrder.getName())));
					mSubtitle.setText(Html.fromHtml(String.format(Locale.getDefault(), getString(R.string.html_start_studying_this_category_today_by_unlocking_x), mPurchaseOrder.getName())));
					mCtaText.setText(Html.fromHtml(String.format(Locale.getDefault(), getString(R.string.unlock_x_now), mPurchaseOrder.getName())));
				}
				break;
		}
	}

	/**
	 * The fragment keeps no reference to the loader data, so a reset has nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader loader) {

	}
}
