/*
 * Shows one mnemonic as a page: its title, content with embedded images, an optional image button,
 * and previous/next navigation. The labels and visibility of those buttons depend on the bHasNext,
 * bHasPrevious and bShowStudyNowButton flags. onResume draws whatever mAsset holds, then starts a
 * loader under LOADER_MNEMONIC that fetches the mnemonic again by id. onLoadFinished swaps in the
 * result, redraws and sends the view event. Analytics properties are gathered in onCreate, but the
 * event goes out only while getUserVisibleHint is true, and this is checked again each time the
 * hint changes.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.MnemonicAssetLoader;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.Locale;

public class MnemonicsFragment extends BasePagerLoaderFragment {
  /**
   * Loader id that onCreateLoader and onLoadFinished use to tell this loader apart from the ones
   * the base class handles. onResume starts it only when no loader with this id exists yet.
   */
  public static final int LOADER_MNEMONIC = 110;

  private Button mNextButton;
  private ImageButton mPreviousButton;
  private Button mImageButton;
  private TextView mTitleView;
  private ContentSmartView mContentView;

  /**
   * Packs the mnemonic and navigation flags into arguments under fixed keys. showStudyNowButton
   * only has an effect when hasNext is false.
   */
  public static MnemonicsFragment newInstance(NavigationItemAsset navigationItem, MnemonicAsset mnemonic, int index, boolean hasPrevious, boolean hasNext, boolean showStudyNowButton) {
    Debug.v("mnemonic: %s, index: %d, hasPrevious: %b, hasNext: %b", mnemonic, index, hasPrevious, hasNext);

    MnemonicsFragment mnemonicsFragment = new MnemonicsFragment();

    Bundle args = new Bundle();
    args.putParcelable("key_id", mnemonic);
    args.putParcelable("key_navigation_item", navigationItem);
    args.putInt("key_index", index);
    args.putBoolean("key_nav_previous", hasPrevious);
    args.putBoolean("key_nav_next", hasNext);
    args.putBoolean("key_show_study_button", showStudyNowButton);
    mnemonicsFragment.setArguments(args);

    return mnemonicsFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Debug.v();

    // mAsset must be set and hold a MnemonicAsset once super.onCreate returns; otherwise the getId
    // call or the cast on the next line fails.
    addAnalyticsProperty(R.string.mnemonic_id, String.valueOf(mAsset.getId()));
    addAnalyticsProperty(R.string.property_mnemonic_category_id, String.valueOf(((MnemonicAsset) mAsset).getCategoryId()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Debug.v();
    mView = inflater.inflate(R.layout.fragment_mnemonics, container, false);

    mTitleView = (TextView) mView.findViewById(R.id.title);
    mContentView = (ContentSmartView) mView.findViewById(R.id.content);
    mImageButton = (Button) mView.findViewById(R.id.btn_view_image);
    mImageButton.setOnClickListener(this);

    mNextButton = (Button) mView.findViewById(R.id.lbl_flip);
    mNextButton.setOnClickListener(this);

    mPreviousButton = (ImageButton) mView.findViewById(R.id.btn_previous);
    mPreviousButton.setOnClickListener(this);

    // The layout's own next button is always hidden, and mNextButton (lbl_flip) takes its role.
    mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
    // With a following page the button reads "next". On the last page without the study option it
    // reads "done". Otherwise it shows the product variable found under the
    // mnemonics_study_now_button_title string, falls back to study_now when none is stored, and
    // gets a different background.
    if (bHasNext) {
      mNextButton.setText(R.string.next);
    } else if (!bShowStudyNowButton) {
      mNextButton.setText(R.string.done);
    } else {
      final ProductVarAsset studyNowText = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.mnemonics_study_now_button_title));
      mNextButton.setText(studyNowText == null ? getString(R.string.study_now) : studyNowText.getValue());
      mNextButton.setBackgroundResource(R.drawable.btn_negative_color);
    }

    // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
    if (!bHasPrevious) {
      mPreviousButton.setVisibility(View.INVISIBLE);
    }

    return mView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Sets the toolbar title only while this page is marked visible to the user, so a page that is
    // not showing does not overwrite it.
    if (getUserVisibleHint()) {
      if (mAsset != null) {
        setToolbarTitle(((MnemonicAsset) mAsset).getTitle());
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Debug.v();

    boolean bHandled = false;
    switch (item.getItemId()) {
      case R.id.action_talk_to_an_expert:
        showTalkToAnExpert();
        bHandled = true;
        break;

      default:
        bHandled = super.onOptionsItemSelected(item);
        break;
    }

    return bHandled;
  }

  @Override
  public void onResume() {
    super.onResume();
    Debug.v();

    // Draws the asset from the arguments straight away; onLoadFinished draws again once the loaded
    // copy arrives.
    updateView(0);

    Loader loaderMnemonic;
    loaderMnemonic = mLoaderManager.getLoader(LOADER_MNEMONIC);
    Debug.v("Loader: %s", loaderMnemonic);
    if (loaderMnemonic == null) {
      mLoaderManager.initLoader(LOADER_MNEMONIC, null, this);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    Debug.v(isVisibleToUser);

    // sendAnalytics checks the context and visibility itself, so this call does nothing when it
    // comes before attachment or for a page that is not visible.
    sendAnalytics();
  }

  @Override
  public void updateView(int watchAdState) {
    Debug.v();

    if (mAsset != null) {
      mTitleView.setText(((MnemonicAsset) mAsset).getTitle());
      mContentView.setText(Utils.findEmbeddedImages(mContext, ((MnemonicAsset) mAsset).getRawContent()).toString());

      // The image button is only ever made visible here and never hidden again, so mnemonics
      // without images depend on the layout's initial visibility.
      if (((MnemonicAsset) mAsset).getImages().size() > 0) {
        mImageButton.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_view_image:
        showImages(((MnemonicAsset) mAsset).getImages());
        break;

      default:
        super.onClick(view);
        break;
    }
  }

  @Override
  protected void sendAnalytics() {
    // Only send analytics if fragment is at least partially visible.
    if (mContext != null && getUserVisibleHint()) {
      Analytics.getInstance().trackEvent(R.string.event_viewed_mnemonic, mAnalyticsProperties);
    }
  }

  private void showTalkToAnExpert() {
    Debug.v();

    // Stays null when no asset is present, and the null is passed on unchanged to the overload.
    String message = null;
    if (mAsset != null) {
      // Builds three HTML paragraphs of "label: value" pairs, for the title, the id and the text
      // of the mnemonic.
      message = String.format(Locale.US, "<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
              getString(R.string.mnemonic),
              ((MnemonicAsset) mAsset).getTitle(),
              getString(R.string.mnemonic_id),
              mAsset.getId(),
              getString(R.string.text),
              ((MnemonicAsset) mAsset).getText());
    }
    showTalkToAnExpert(message);
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    Debug.v("Loader id: %s", id);

    Loader loader;
    switch (id) {
      case LOADER_MNEMONIC:
        // The id is passed as a string. forceLoad starts the load at once instead of waiting for
        // the loader to be started.
        loader = new MnemonicAssetLoader(mContext, String.valueOf(mAsset.getId()));
        loader.forceLoad();
        break;

      default:
        loader = super.onCreateLoader(id, args);
        break;
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader loader, Object asset) {
    Debug.v("Loader id: %s", loader.getId());

    switch (loader.getId()) {
      case LOADER_MNEMONIC:
        // A null or non-mnemonic result keeps the current mAsset, but the view is redrawn and the
        // event is sent in every case.
        if (asset != null && asset instanceof MnemonicAsset) {
          mAsset = (MnemonicAsset) asset;
        }
        updateView(0);
        sendAnalytics();
        break;

      default:
        super.onLoadFinished(loader, asset);
        break;
    }
  }
}
