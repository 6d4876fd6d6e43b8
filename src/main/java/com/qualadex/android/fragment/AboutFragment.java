/*
 * Shows an About screen with Facebook, Twitter and rate-this-app buttons. onCreateView wires all
 * three buttons to this fragment's onClick and caches the two social links from App, hiding a
 * button when its link is empty. onClick then records an analytics event and opens the cached
 * link, or the rate intent from Utils, in another activity. The links are read only in
 * onCreateView, so onClick depends on that call having run first.
 */
package com.qualadex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

public class AboutFragment extends NavigationFragment {

    /**
     * Set in onCreateView. When it is null or empty, the Facebook button is GONE and cannot be
     * tapped.
     */
    private String mFacebookLink;

    private String mTwitterLink;

    public static AboutFragment newInstance(NavigationItemAsset navigationItemAsset,
                                            int navigationGroupId) {
        Debug.v();

        AboutFragment fragment = new AboutFragment();

        // The fragment's arguments come from setupBundle, so instances are built through this
        // factory rather than the bare constructor.
        setupBundle(fragment, navigationItemAsset, navigationGroupId);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();
        // The view from the parent must contain the facebook, twitter and rate ids, or
        // findViewById returns null and setOnClickListener throws.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.facebook).setOnClickListener(this);
        view.findViewById(R.id.twitter).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);

        // Only display the "Like us on Facebook" and "Follow us on Twitter" buttons if they are
        // defined.
        mFacebookLink = App.getInstance(mContext).getFacebookLink();
        if (TextUtils.isEmpty(mFacebookLink)) {
            Button facebookButton = (Button) view.findViewById(R.id.facebook);
            facebookButton.setVisibility(View.GONE);
        }
        mTwitterLink = App.getInstance(mContext).getTwitterLink();
        if (TextUtils.isEmpty(mTwitterLink)) {
            Button twitterButton = (Button) view.findViewById(R.id.twitter);
            twitterButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.facebook: {
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_like_us_on_facebook);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // mFacebookLink is non-empty here, since an empty link hides this button in
                // onCreateView.
                intent.setData(Uri.parse(mFacebookLink));
                startActivity(intent);
                break;
            }
            case R.id.twitter: {
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_follow_us_on_twitter);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Same rule as Facebook: this branch is reachable only when mTwitterLink was
                // non-empty.
                intent.setData(Uri.parse(mTwitterLink));
                startActivity(intent);
                break;
            }
            case R.id.rate: {
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_rate_this_app);
                startActivity(Utils.getRateIntent(mContext));
                break;
            }
        }
    }
}
