/*
 * Hosts one flashcard's child fragment and drives it from loaders. onResume starts the flashcard
 * loader once, onCreateLoader builds the flashcard or category loader, and updateView pushes
 * whichever result arrived into the child fragment in R.id.container. The options menu shows the
 * card's bookmark state, opens a talk-to-an-expert message and offers sharing, whose intent is
 * attached only once an asset exists and the page is visible. Bookmark, status and drawing-image
 * changes all go through AssetHelper.updateFlashcardState with only the relevant argument filled.
 * The flipped flag survives recreation through the saved-instance bundle.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoryAssetLoader;
import com.qualadex.android.loader.FlashcardAssetLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses supply the layout and child fragment. They rely on mAsset holding a FlashcardAsset,
 * because loaders, sharing and state updates all cast it without checking.
 */
public abstract class FlashcardContainerFragment extends BasePagerLoaderFragment {

    protected static final String KEY_FLIPPED = "key_flipped";

    /**
     * Loader ids also select the branch in updateView, so a child fragment's updateView gets the
     * same id to know which data changed.
     */
    public static final int LOADER_FLASHCARD = 101;
    public static final int LOADER_CATEGORY = 102;

    protected AnswerStatus mAnswerStatus;
    protected FlashcardStatus mFlashcardStatus;

    protected CategoryAsset mCategoryAsset;

    /**
     * Written to the bundle in onSaveInstanceState and read back in onCreate; this class never
     * changes it otherwise.
     */
    protected boolean mFlipped;

    protected ShareActionProvider mShareActionProvider;

    /**
     * Kept so updateActionBar can enable the share item once the share intent is ready.
     */
    private MenuItem mShareMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Initialize our status objects.
        mAnswerStatus = AnswerStatus.getInstance(mContext);
        mFlashcardStatus = FlashcardStatus.getInstance(mContext);

        // Restore state.
        if (savedInstanceState != null) {
            mFlipped = savedInstanceState.getBoolean(KEY_FLIPPED);
        }

        Debug.v("Flipped: %b", mFlipped);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.v();

        inflater.inflate(R.menu.menu_flashcard, menu);

        MenuItem item = menu.findItem(R.id.action_mark_importance);
        if (item != null) {
            updateFavoriteMenuItem(item);
        }

        item = menu.findItem(R.id.action_share);
        if (item != null) {
            // Sharing starts disabled because the asset may not be loaded yet; updateActionBar
            // enables it and sets the intent once mAsset is present.
            item.setEnabled(false);
            mShareMenuItem = item;

            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    Debug.v();

                    // Take a screenshot of the content.
                    Utils.saveScreenshot((Activity) mContext, mContext.getCacheDir() +
                            File.separator + "screenshot");

                    // Noted we shared the content.
                    Analytics.getInstance().trackEvent(R.string.event_shared_question, mAnalyticsProperties);

                    return false;
                }
            });

            // Set share intent to null initially since we asynchronously update this later.
            mShareActionProvider.setShareIntent(null);
        }

        // Runs after the share provider exists, so an asset that is already loaded gets its share
        // intent straight away.
        updateActionBar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v(item);

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_mark_importance:
                toggleFavoriteMenuItem(item);
                break;
            case R.id.action_talk_to_an_expert:
                showTalkToAnExpert();

                Analytics.getInstance().trackEvent(R.string.event_compose_question_improvement, mAnalyticsProperties);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v(mAsset);

        // getLoader returns null until initLoader has run for this id. A first resume therefore
        // loads the content, while a later resume keeps the existing loader and its data.
        Loader loader = mLoaderManager.getLoader(LOADER_FLASHCARD);
        Debug.v("Loader: %s", loader);

        if (loader == null) {
            // First time; so fresh load.
            reloadContent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);
        Debug.v();

        // Save state.
        outInstanceState.putBoolean(KEY_FLIPPED, mFlipped);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();

        // Nothing to clean up if the activity is finishing.
        Activity activity = getActivity();
        if (activity.isFinishing()) {
            return;
        }

        // Remove the child fragment.
        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
            if (fragment != null) {
                try {
                    mChildFragmentManager.beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    Debug.e(e);
                }
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Debug.v("loader: %d", id);

        Loader loader = null;

        switch (id) {
            case LOADER_FLASHCARD:
                // Both loaders use the flashcard's id and category id. They cast mAsset, so it
                // must be set before the loaders start.
                loader = new FlashcardAssetLoader(mContext, String.valueOf(mAsset.getId()), String.valueOf(((FlashcardAsset) mAsset).getCategoryId()), true);
                break;
            case LOADER_CATEGORY:
                loader = new CategoryAssetLoader(mContext, String.valueOf(((FlashcardAsset) mAsset).getCategoryId()), false, false);
                break;
        }

        // If loader, then force load.
        // Otherwise we have not handled the particular case, so pass up the chain.
        if (loader != null) {
            // Loading begins at once instead of waiting for the loader's own start logic. Any id
            // not matched above goes to the superclass and is not forced.
            loader.forceLoad();
        } else {
            loader = super.onCreateLoader(id, bundle);
        }

        return loader;
    }

    @Override
    public void updateView(int id) {
        Debug.v(id);

        // Make sure we're in a good state to proceed.
        if (mChildFragmentManager == null) {
            return;
        }
        Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
        if (fragment == null) {
            return;
        }

        // Update fragment with this question.
        switch (id) {
            case LOADER_FLASHCARD:
                Debug.v("Updating flashcards");

                ((BaseFlashcardFragment)fragment).setQuestion((FlashcardAsset) mAsset);
                break;
            case LOADER_CATEGORY:
                Debug.v("Updating category");

                ((BaseFlashcardFragment)fragment).setCategory(mCategoryAsset);
                break;
        }
    }

    protected void reloadContent() {
        Debug.v();

        // initLoader builds the loader through onCreateLoader only when none exists for this id;
        // otherwise it reuses the current one.
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);
    }

    private void showTalkToAnExpert() {
        Debug.v();

        String data = null;
        if (mAsset != null) {
            // Category path, question text, id and rationale as HTML-formatted text.
            String categoryPath = Utils.generateCategoryPathString(mContext, mCategoryAsset);
            String question = getString(R.string.question);
            String flashcardId = getString(R.string.flashcard_id);
            String rationale = getString(R.string.rationale);

            // Builds HTML of the category path followed by three paragraphs. For card 42 the
            // result looks like "path<p>Question: text</p><p>Flashcard ID: 42</p><p>Rationale:
            // text</p>", with the labels taken from string resources. With no asset, null is
            // passed on.
            data = String.format(Locale.getDefault(),
                    "%s<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>",
                    categoryPath, question, ((FlashcardAsset) mAsset).getQuestion(), flashcardId, String.valueOf(mAsset.getId()), rationale, ((FlashcardAsset) mAsset).getRationale());
        }
        showTalkToAnExpert(data);
    }

    /**
     * Get an intent for the ShareAction button.
     *
     * Shares the question and answers as text along with the cached screenshot image.
     *
     * @return The share intent.
     */
    private Intent getShareIntent() {
        Debug.v();

        StringBuilder builder = new StringBuilder();
        String product = App.getInstance(mContext).getProductName();
        // The product name fills both format arguments of share_text.
        builder.append(getString(R.string.share_text, product, product));

        if (mAsset != null) {
            builder.append(((FlashcardAsset)mAsset).getQuestion());
            ArrayList<AnswerAsset> answerAssets = ((FlashcardAsset)mAsset).getAnswers();
            // The answers' raw content is appended straight after the question with no separators.
            // Html.fromHtml then turns the combined markup into styled text.
            for (AnswerAsset assetBean : answerAssets) {
                builder.append(assetBean.getRawContent());
            }
        }
        return ShareCompat.IntentBuilder.from((Activity)mContext)
                .setType("image/*")
                .setText(Html.fromHtml(builder.toString()))
                .setStream(Uri.parse("content://com.gwhizmobile.langemedicalflashcards.pathology.cache/screenshot"))
                .getIntent();
    }

    protected void updateActionBar() {
        // Only the page the user can see sets the toolbar title and share intent, so hidden pages
        // do not overwrite them.
        boolean visible = getUserVisibleHint();
        Debug.v("visible: %b, flashcard: %s, category: %s", visible, mAsset, mCategoryAsset == null ? "null" : mCategoryAsset.getName());

        // Only update the action bar when visible to the user.
        if (visible) {
            if (mCategoryAsset != null) {
                setToolbarTitle(mCategoryAsset.getName());
            }
            if (mAsset != null && mShareActionProvider != null) {
                // Set the ShareActionProvider intent.
                mShareActionProvider.setShareIntent(getShareIntent());
                // mShareMenuItem is non-null here because it is assigned together with
                // mShareActionProvider in onCreateOptionsMenu.
                mShareMenuItem.setEnabled(true);
            }
        }
    }

    private void updateFavoriteMenuItem(MenuItem menuItem) {
        Debug.v();

        if (mAsset != null) {
            FlashcardState flashcardState = ((FlashcardAsset)mAsset).getFlashcardState();
            // A card with no saved state counts as not bookmarked.
            boolean bookmarked = (flashcardState != null && flashcardState.getBookmarked());
            setFavoriteMenuItem(menuItem, bookmarked);
        }
    }

    private void toggleFavoriteMenuItem(MenuItem menuItem) {
        Debug.v();

        if (menuItem != null) {
            boolean favorite = true;
            // The current title shows what the next tap will do. If it reads mark_unimportant, the
            // card is bookmarked now and the toggle sets false; any other title sets true. The
            // menu and the stored state are updated together.
            String title = (String) menuItem.getTitle();
            if (title.equals(getString(R.string.mark_unimportant))) {
                favorite = false;
            }

            setFavoriteMenuItem(menuItem, favorite);
            setFlashcardFavorite(favorite);
        }
    }

    private void setFavoriteMenuItem(MenuItem menuItem, boolean favorite) {
        Debug.v("menuItem: %s, favorite: %b", menuItem, favorite);

        if (menuItem != null) {
            int drawableId;
            if (favorite) {
                // A bookmarked card offers "mark unimportant" with the important icon, and the
                // reverse for an unbookmarked card.
                menuItem.setTitle(R.string.mark_unimportant);

                drawableId = R.drawable.ic_action_important;
            } else {
                menuItem.setTitle(R.string.mark_important);

                drawableId = R.drawable.ic_action_not_important;
            }

            Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
            // If the drawable lookup returns null, the item keeps its old icon but still gets the
            // new title.
            if (drawable != null) {
                menuItem.setIcon(drawable);
            }
        }
    }

    private void setFlashcardFavorite(boolean favorite) {
        Debug.v(favorite);

        if (mAsset != null) {
            // Only the bookmark argument is filled; every other state argument is null. A bookmark
            // event goes to analytics only when a card is marked, not when it is unmarked.
            AssetHelper.updateFlashcardState(mContext, (FlashcardAsset) mAsset, null, null, null, null, null, null, favorite);

            // Analytics: track bookmark.
            if (favorite) {
                Analytics.getInstance().trackEvent(R.string.event_bookmarked_practice_question, mAnalyticsProperties);
            }
        }
    }

    protected void updateFlashcardStatus(int status) {
        Debug.v(status);

        // A status of 0 is ignored, so nothing is written and no analytics property is added.
        if (mAsset != null && status != 0) {
            AssetHelper.updateFlashcardState(mContext, (FlashcardAsset) mAsset, status, null, null, null, null, null, null);

            // Analytics: track marking.
            addAnalyticsProperty(R.string.property_question_marked_as, mFlashcardStatus.getStatusString(status));
        }
    }

    /**
     * Update the flashcard state with the url of a drawing image.
     *
     * @param imageUrl The image url.
     */
    public void updateFlashcardDrawingUrl(@NonNull String imageUrl) {
        // Unlike the other updates, there is no null check on mAsset here; the image URL is the
        // only state argument filled.
        AssetHelper.updateFlashcardState(mContext, (FlashcardAsset)mAsset, null, null, null, null, imageUrl, null, null);
    }
}
