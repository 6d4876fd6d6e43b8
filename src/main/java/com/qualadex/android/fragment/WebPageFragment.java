/*
 * Displays one web page asset in a ContentWebView, either as stored HTML or by loading its URL.
 * Loader 100 reloads the asset by id on each start. When it finishes, onLoadFinished replaces
 * mAsset, records analytics properties, renders the page and tries to send the view event. The
 * previous, flip and next buttons are set up only when the host is a ViewPagerActivity, using
 * inherited previous/next flags; in any other host the navigation bar is hidden.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

public class WebPageFragment extends BasePagerLoaderFragment {

    /**
     * The only loader handled here; any other id goes to the base class.
     */
    private static final int LOADER_WEB_PAGE = 100;

    // Fragment variables
    private ContentWebView mWebView;
    private View mNavigationView;
    private Button buttonFlip;
    private ImageButton buttonNext;
    private ImageButton buttonPrevious;

    /**
     * This method will return an instance of WebPageFragment.
     *
     * @return WebPageFragment
     */
    public static WebPageFragment newInstance(NavigationItemAsset navigationItem, WebPageAsset webPageAsset) {
        // Defaults to index 0 with neither a previous nor a next page.
        return newInstance(navigationItem, webPageAsset, 0, false, false);
    }

    /**
     * This method will return an instance of WebPageFragment.
     *
     * @return WebPageFragment
     */
    public static WebPageFragment newInstance(NavigationItemAsset navigationItem, WebPageAsset webPageAsset, int currentIndex, boolean hasPrevious, boolean hasNext) {
        WebPageFragment webFragment = new WebPageFragment();

        // Set up fragment arguments bundle
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item", navigationItem);
        bundle.putParcelable("key_id", webPageAsset);
        bundle.putInt("key_index", currentIndex);
        bundle.putBoolean("key_nav_previous", hasPrevious);
        bundle.putBoolean("key_nav_next", hasNext);
        webFragment.setArguments(bundle);

        return webFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.v();
        // Runs on every start, so returning to the fragment fetches the asset again; forceLoad
        // triggers the fetch at once.
        mLoaderManager.initLoader(LOADER_WEB_PAGE,null,this);
        Loader loader = mLoaderManager.getLoader(LOADER_WEB_PAGE);
        if(loader != null) {
            loader.forceLoad();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Use our layout and find our views
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = (ContentWebView) mView.findViewById(R.id.webview);
        mNavigationView = mView.findViewById(R.id.navigation_buttons);

        // Only a ViewPagerActivity host gets working navigation; the buttons are looked up only in
        // this branch, so they stay null otherwise.
        if(mContext instanceof ViewPagerActivity) {
            // Add listeners to navigation buttons
            buttonPrevious = (ImageButton) mView.findViewById(R.id.btn_previous);
            buttonPrevious.setOnClickListener(this);

            buttonFlip = (Button) mView.findViewById(R.id.lbl_flip);
            buttonFlip.setOnClickListener(this);
            buttonFlip.setText(getString(R.string.next));

            buttonNext = (ImageButton) mView.findViewById(R.id.btn_next);
            // The next image button is always hidden and disabled; the flip button does the
            // advancing instead.
            buttonNext.setVisibility(View.INVISIBLE);
            buttonNext.setEnabled(false);

            if(!bHasPrevious) {
                buttonPrevious.setVisibility(View.INVISIBLE);
                buttonPrevious.setEnabled(false);
            }

            if(!bHasNext) {
                // On the last page the flip button reads done instead of next.
                buttonFlip.setText(getString(R.string.done));
            }
        }
        // Hide navigation buttons if they are not needed by the host Activity
        else {
            mNavigationView.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // Passes the fragment's pause and resume on to the web view, guarded because the view may
        // not have been created.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        if (mWebView != null) {
            mWebView.onResume();
        }

        // The inherited navigation item must be set by now for the toolbar title.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Debug.v(isVisibleToUser);
        // sendAnalytics checks visibility itself, so hiding the fragment sends nothing.
        sendAnalytics();
    }

    @Override
    public void updateView(int loader) {
        Debug.v(mAsset);

        // Verify fragment view is created and data is set
        if (mWebView == null || mAsset == null) {
            return;
        }

        // Load new data
        if (mAsset.getId() > 0) {
            mWebView.setText(((WebPageAsset)mAsset).getContent());
        }
        else {
            mWebView.loadUrl(((WebPageAsset)mAsset).getUrl());
        }
    }

    @Override
    protected void sendAnalytics() {
        // Called both here on visibility and after loading, so the event is sent whichever of the
        // two happens while the other already holds.
        if (mContext != null && getUserVisibleHint()) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_web_page, mAnalyticsProperties);
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Debug.v();
        Loader loader;
        switch (i) {
            case LOADER_WEB_PAGE:
                // The loader takes the asset id as a string.
                loader = new WebPageAssetLoader(mContext, String.valueOf(mAsset.getId()));
                break;
            default:
                loader = super.onCreateLoader(i, bundle);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Debug.v();
        int id = loader.getId();

        switch (id) {
            case LOADER_WEB_PAGE:
                if(o != null && o instanceof WebPageAsset) {
                    mAsset = (WebPageAsset) o;
                    // The properties are added before updateView and sendAnalytics, so the event
                    // carries the loaded page's id, title and category.
                    addAnalyticsProperty(R.string.property_web_page_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_web_page_title, ((WebPageAsset) mAsset).getTitle());
                    addAnalyticsProperty(R.string.property_web_page_category_id, String.valueOf(((WebPageAsset) mAsset).getCategoryId()));

                    updateView(loader.getId());
                    sendAnalytics();
                }
                break;
            default:
                super.onLoadFinished(loader, o);
                break;
        }
    }
}
