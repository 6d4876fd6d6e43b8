/*
 * Sets up the inherited user-account layout as the welcome sign-up screen. Its title, subtitle,
 * trial banner and conditions-of-use text come from product vars looked up by string keys, with a
 * fixed fallback used only for the title. Three buttons are wired to this fragment: Facebook
 * sign-up, email sign-up and already having an account. Clicks on the email and existing-account
 * buttons switch fragments, the conditions link opens a dialog, and any other id goes to the base
 * class.
 */
package com.qualadex.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;

public class WelcomeFragment extends BaseUserAccountFragment {

    private ProductVarAsset mConditionsOfUseProductVar;

    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v();
        WelcomeFragment welcomeFragment = new WelcomeFragment();

        // Set up fragment arguments bundle
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item", navigationItem);
        welcomeFragment.setArguments(bundle);

        return welcomeFragment;
    }

    @Override
    protected int getLayout() {
        // Supplies this layout to the base class in place of its own.
        return R.layout.fragment_welcome;
    }

    @Override
    protected void setUpView() {
        // Each lookup returns null when the product var is absent; both cases are handled below.
        ProductVarAsset screenTitle = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.welcome_screen_prepare_text_line_1));
        ProductVarAsset screenSubtitle = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.welcome_screen_prepare_text_line_2));

        Typeface welcomeTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        // The title falls back to a fixed string, but without a product var the subtitle is left
        // as the layout defines it.
        mScreenTitle.setText(screenTitle != null ? Html.fromHtml(screenTitle.getValue()) : getString(R.string.study_anywhere_anytime));
        mScreenTitle.setTypeface(welcomeTypeface);

        if (screenSubtitle != null) {
            mScreenSubtitle.setText(Html.fromHtml(screenSubtitle.getValue()));
            mScreenSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.user_account_title_size));
            mScreenSubtitle.setTypeface(welcomeTypeface);
            // Moves the subtitle up by the small padding and adds global padding below it; e.g.
            // with top 16, small 8 and global 16, top becomes 8 and bottom grows by 16.
            mScreenSubtitle.setPadding(mScreenSubtitle.getPaddingLeft(),
                                        mScreenSubtitle.getPaddingTop() -
                                            getResources().getDimensionPixelSize(R.dimen.global_padding_small),
                                        mScreenSubtitle.getPaddingRight(),
                                        mScreenSubtitle.getPaddingBottom() +
                                            getResources().getDimensionPixelSize(R.dimen.global_padding));
        }
        mFacebookButton.setText(getString(R.string.sign_up_with_facebook));
        // Every button shares this listener; the Facebook button's id is not matched in onClick,
        // so its click reaches super.onClick.
        mFacebookButton.setOnClickListener(this);

        mActionButton.setText(getString(R.string.sign_up_with_email));
        mActionButton.setOnClickListener(this);

        mOptionOneButton.setVisibility(View.VISIBLE);
        mOptionOneButton.setText(getString(R.string.already_have_an_account));
        mOptionOneButton.setOnClickListener(this);

        // Needs mContext and mView ready, which holds once the base class calls setUpView.
        addTrialBanner();
        checkConditionsOfUse();
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int i = view.getId();
        switch (i) {
            case R.id.user_account_action:
                Debug.v();
                // Each button hands a fixed number to the inherited setFragment.
                setFragment(101);
                break;
            case R.id.user_account_option_one:
                Debug.v();
                setFragment(100);
                break;
            // Only reachable when the conditions product var was found, because
            // checkConditionsOfUse attaches the listener only in that case.
            case R.id.conditions_of_use:
                Debug.v();

                // Builder for showing an dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.conditions_of_use_popup))
                        .setMessage(mConditionsOfUseProductVar.getValue())
                        .setCancelable(true)
                        // Positive button
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                // Create the cancel-able dialog
                Dialog alertDialog = builder.create();
                // The dialog closes on back, on a touch outside it, or on OK.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * This method will look for the product var asset responsible for the conditions of use.
     * If found, the view will be setup for button click and then made visible
     */
    private void checkConditionsOfUse() {
        Debug.v();
        mConditionsOfUseProductVar = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.conditions_of_use));

        // Visibility and the click listener are set only when the product var exists.
        if(mConditionsOfUseProductVar != null) {
            TextView conditionsOfUseTextView = (TextView) mView.findViewById(R.id.conditions_of_use);
            conditionsOfUseTextView.setVisibility(View.VISIBLE);
            conditionsOfUseTextView.setOnClickListener(this);
        }
    }

    private void addTrialBanner() {
        Debug.v();
        // The banner text is replaced only when the default trial is longer than zero and its
        // product var exists; otherwise it keeps its layout text.
        int trialDuration = App.getInstance(mActivity).getDefaultTrialDuration();
        if (trialDuration > 0) {
            ProductVarAsset trialBanner = AssetHelper.loadProductVar(mContext.getContentResolver(),
                    getString(R.string.welcome_screen_trial_banner));
            if (trialBanner != null) {
                mTrialBanner.setText(trialBanner.getValue());
            }
        }
    }
}
