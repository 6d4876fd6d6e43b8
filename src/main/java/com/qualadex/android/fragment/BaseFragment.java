package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdSize;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.MnemonicsDialogFragment;
import com.qualadex.android.loader.AdsLoader;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for the app's fragments. It caches the host and its managers in onCreate, and shows a
 * banner ad in the layout's ad_container when the ads loader says ads are on. Subclasses must set
 * mView before onResume, or no ad slot is found.
 */
public abstract class BaseFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    public static final String KEY_ID = "key_id";
    public static final String KEY_NAVIGATION_ITEM = "key_navigation_item";

    /**
     * Loader id for the ad settings. Subclass loader ids must differ from it, because
     * onCreateLoader and onLoadFinished here match on this value.
     */
    private static final int LOADER_ADS_ID = 20;

    public static final String MNEMONIC_DIALOG = "mnemonic_dialog";
    public static final String CASE_DIALOG = "case_dialog";
    public static final String IMAGE_DIALOG = "image_dialog";

    public Context mContext;
    public FragmentManager mFragmentManager;
    protected FragmentManager mChildFragmentManager;
    protected LoaderManager mLoaderManager;
    protected String mTitle;
    protected NavigationItemAsset mNavigationItemAsset;
    protected View mView;

    private FrameLayout mAdContainer;
    private AdMarvelView mAdMarvelView;

    /**
     * Stores the title and pushes it to the host toolbar, except in HomeActivity, which gets no
     * call. onCreate must have run so mContext is set, and any other host must be a BaseActivity.
     */
    public void setToolbarTitle(@Nullable String title) {
        mTitle = title;
        boolean isHomeActivity = mContext instanceof HomeActivity;
        Debug.v("isHomeActivity: %b, title: %s", isHomeActivity, mTitle);
        if (!isHomeActivity) {
            ((BaseActivity) mContext).setToolbarTitle(mTitle);
        }
    }

    public String getToolbarTitle() {
        return mTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        setHasOptionsMenu(true);
        // Cached here so subclass onCreate methods, which call super first, can use these fields
        // right away.
        mContext = getActivity();
        mFragmentManager = getFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        mLoaderManager = getLoaderManager();
        // Arguments may be absent, and then mNavigationItemAsset stays null.
        Bundle args = getArguments();
        if (args != null) {
            mNavigationItemAsset = args.getParcelable(KEY_NAVIGATION_ITEM);
        }
        Debug.v("navigationItem: %s", mNavigationItemAsset);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // initLoader reuses an ads loader already registered under this id, so forceLoad fetches
        // ad settings again on every resume. getLoader gives null when onCreateLoader returned no
        // loader.
        if (mView != null) {
            mAdContainer = (FrameLayout) mView.findViewById(R.id.ad_container);
        }
        mLoaderManager.initLoader(LOADER_ADS_ID, null, this);
        Loader loader = mLoaderManager.getLoader(LOADER_ADS_ID);
        if (loader != null) {
            loader.forceLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // Each pause destroys the current ad view and empties the slot; the next resume requests a
        // new one.
        if (mAdMarvelView != null) {
            mAdMarvelView.destroy();
            mAdMarvelView = null;
        }
        if (mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v(item);
        boolean responded = false;
        // Only the talk-to-an-expert action is handled here. Every other item gets the framework
        // default.
        switch (item.getItemId()) {
            case R.id.action_talk_to_an_expert:
                showTalkToAnExpert(null);
                responded = true;
                break;
            default:
                responded = super.onOptionsItemSelected(item);
        }
        return responded;
    }

    /**
     * question may be null, as it is from the menu action. The host activity must be a
     * BaseActivity.
     */
    public void showTalkToAnExpert(String question) {
        Debug.v();
        ((BaseActivity)getActivity()).showTalkToAnExpert(question);
    }

    /**
     * Sets this Fragment as the current fragment in the parent host Activity.
     * To be used exclusively by child Fragments.
     *
     * @param navigationItemAsset A {@link NavigationItemAsset} to set for the
     *                            next Fragment.
     */
    public void setFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Shown with the fragment's own manager, not the child manager, under a fixed tag.
     */
    protected void showImages(ArrayList<ImageAsset> images) {
        Debug.v(images);
        ImagesDialogFragment dialog = ImagesDialogFragment.newInstance(images);
        dialog.show(getFragmentManager(), IMAGE_DIALOG);
    }

    protected void showMnemonics(ArrayList<MnemonicAsset> mnemonics) {
        Debug.v(mnemonics);
        MnemonicsDialogFragment dialog = MnemonicsDialogFragment.newInstance(mnemonics);
        dialog.show(getFragmentManager(), MNEMONIC_DIALOG);
    }

    /**
     * Subclasses redraw for the loader that just finished. BaseStrategiesFragment also calls it
     * with 0 while building its view.
     */
    public abstract void updateView(int loaderId);

    /**
     * Called for all child Fragments when a sync is completed.
     */
    public void syncUserCompleted() {
        Debug.v();
    }

    /**
     * Instantiate and return a new Loader for the given ID. This will only deliver
     * <var> result</var> to the client; all other methods must be handled by the
     * overriding class
     *
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Returns null for unknown ids. For the ad id it also returns null when there is no view
        // or no ad_container. The container found here is what onReceiveAd later fills.
        Debug.v(id);
        Loader loader = null;
        switch (id) {
            case LOADER_ADS_ID:
                Debug.v("mView: %s", mView);
                if (mView != null) {
                    mAdContainer = (FrameLayout) mView.findViewById(R.id.ad_container);
                    Debug.v("mAdContainer: %s", mAdContainer);
                    if (mAdContainer != null) {
                        loader = new AdsLoader(mContext);
                    }
                }
                break;
        }
        return loader;
    }

    /**
     * Called when a previously created loader has finished its load.  Note
     * that normally an application is <em>not</em> allowed to commit fragment
     * transactions while in this call, since it can happen after an
     * activity's state is saved.  See {@link android.app.FragmentManager#beginTransaction()
     * FragmentManager.openTransaction()} for further discussion on this.
     * <p/>
     * <p>This function is guaranteed to be called prior to the release of
     * the last data that was supplied for this Loader.  At this point
     * you should remove all use of the old data (since it will be released
     * soon), but should not do your own release of the data since its Loader
     * owns it and will take care of that.  The Loader will take care of
     * management of its data so you don't have to.  In particular:
     * <p/>
     * <ul>
     * <li> <p>The Loader will monitor for changes to the data, and report
     * them to you through new calls here.  You should not monitor the
     * data yourself.  For example, if the data is a {@link android.database.Cursor}
     * and you place it in a {@link android.widget.CursorAdapter}, use
     * the {@link android.widget.CursorAdapter#CursorAdapter(android.content.Context,
     * android.database.Cursor, int)} constructor <em>without</em> passing
     * in either {@link android.widget.CursorAdapter#FLAG_AUTO_REQUERY}
     * or {@link android.widget.CursorAdapter#FLAG_REGISTER_CONTENT_OBSERVER}
     * (that is, use 0 for the flags argument).  This prevents the CursorAdapter
     * from doing its own observing of the Cursor, which is not needed since
     * when a change happens you will get a new Cursor throw another call
     * here.
     * <li> The Loader will release the data once it knows the application
     * is no longer using it.  For example, if the data is
     * a {@link android.database.Cursor} from a {@link android.content.CursorLoader},
     * you should not call close() on it yourself.  If the Cursor is being placed in a
     * {@link android.widget.CursorAdapter}, you should use the
     * {@link android.widget.CursorAdapter#swapCursor(android.database.Cursor)}
     * method so that the old Cursor is not closed.
     * </ul>
     *
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v(loader);
        switch (loader.getId()) {
            case LOADER_ADS_ID:
                // Any result that is not an AdInfo, null included, is ignored.
                if (data instanceof AdsLoader.AdInfo) {
                    requestAd((AdsLoader.AdInfo) data);
                }
                break;
        }
    }

    private void requestAd(@NonNull AdsLoader.AdInfo adInfo) {
        Debug.v();
        // Ads are requested only when the loader allows them. The SDK is initialised with
        // partner_id as the AdColony app id, then a height-50 banner is requested. The view joins
        // the layout only when onReceiveAd fires.
        if (adInfo.displayAds) {

            Map<AdMarvelUtils.SDKAdNetwork, String> appIDMap = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
            appIDMap.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY, adInfo.partner_id);
            // mContext must be an Activity here.
            AdMarvelUtils.initialize((Activity) mContext, appIDMap);

            AdMarvelView adMarvelView = new AdMarvelView(mContext, AdSize.HEIGHT_50);
            Map<String, Object> audienceMap = new HashMap<String, Object>();
            // Version string sent as audience data with every ad request.
            audienceMap.put("APP_VERSION", "4.70.2291");
            adMarvelView.setListener(mAdMarvelViewListener);
            adMarvelView.requestNewAd(audienceMap, adInfo.partner_id, adInfo.site_id);

        }
    }

    /**
     * onReceiveAd shows the ad and onFailedToReceiveAd destroys the failed view; the other
     * callbacks only log, so a failed request leaves the slot empty.
     */
    private AdMarvelView.AdMarvelViewListener mAdMarvelViewListener = new AdMarvelView.AdMarvelViewListener() {
        @Override
        public void onReceiveAd(AdMarvelView adMarvelView) {
            Debug.v(adMarvelView);
            // Kept so onPause can destroy it. The previous view is destroyed and the container is
            // emptied first so at most one ad view is shown.
            if (mAdMarvelView != null && mAdMarvelView != adMarvelView) {
                mAdMarvelView.destroy();
            }
            mAdMarvelView = adMarvelView;
            if (mAdContainer != null) {
                mAdContainer.removeAllViews();
                mAdContainer.addView(mAdMarvelView);
            }
        }

        @Override
        public void onFailedToReceiveAd(AdMarvelView adMarvelView, int event, AdMarvelUtils.ErrorReason error) {
            Debug.v(error);
            if (adMarvelView != null && adMarvelView != mAdMarvelView) {
                adMarvelView.destroy();
            }
        }

        @Override
        public void onClickAd(AdMarvelView adMarvelView, String landingURL) {
            Debug.v(landingURL);
        }

        @Override
        public void onRequestAd(AdMarvelView adMarvelView) {
            Debug.v();
        }

        @Override
        public void onExpand(AdMarvelView adMarvelView) {
            Debug.v();
        }

        @Override
        public void onClose(AdMarvelView adMarvelView) {
            Debug.v();
        }
    };

    /**
     * Called when a previously created loader is being reset, making its data unavailable.
     * The application should at this point remove any references it has to the Loader's data.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        Debug.v();
    }
}
