/*
 * Runs the quiz flow for a category screen. startQuestions receives the chosen categories, loads
 * and merges their flashcards, and then branches on the saved status of the first category. An
 * in-progress category offers continue, start over or cancel, and a completed one offers start
 * over, review or cancel; any other status starts a fresh session at once. A fresh session
 * shuffles the cards, saves that order, resets category and card state and opens the pager.
 * Continuing restores the saved order and resumes from the category's stored number, while review
 * hands off to the quiz review destination through FragmentFactory.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CategoriesQuizFragment extends CategoriesFragment {
	/**
	 * Short form for an entry screen: it passes null parent info and null counts to the full
	 * factory, and forwards the caller's isRootCategory as isTopLevel.
	 */
	public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset,
	                                             int categoryType, String parentCategoryIdStr, boolean isRootCategory) {
		return newInstance(context, navigationItemAsset, null, null, categoryType, parentCategoryIdStr,
				isRootCategory);
	}

	public static CategoriesFragment newInstance(Context context, NavigationItemAsset navigationItemAsset,
	                                             ParentCategoryInfo parentCategoryInfo,
	                                             CategoryInfoHolder categoryCounts,
	                                             int categoryType, String categoryIdsStr, boolean isTopLevel) {
		Debug.v();

		final CategoriesQuizFragment categoriesQuizFragment = new CategoriesQuizFragment();
		// setupInstance fills the new fragment from these arguments. The first literal flag is
		// false here, while the terminology and web page screens pass true in that position.
		setupInstance(context, navigationItemAsset, categoriesQuizFragment, parentCategoryInfo, categoryCounts,
				categoryType, categoryIdsStr,
				false, isTopLevel, false);
		return categoriesQuizFragment;
	}

	/**
	 * Child screens are built as quiz fragments too, always with isTopLevel false, so drilling
	 * into a subcategory keeps the quiz behaviour.
	 */
	@Override
	protected CategoriesFragment createSubcategoryInstance(Context context, NavigationItemAsset navigationItemAsset,
	                                                       ParentCategoryInfo parentCategoryInfo,
	                                                       CategoryInfoHolder categoryInfoHolder, int categoryTypeId,
	                                                       String parentCategoryIdsStr) {
		return newInstance(context, navigationItemAsset, parentCategoryInfo, categoryInfoHolder, categoryTypeId,
				parentCategoryIdsStr, false);
	}

	@Override
	protected String getDefaultScreenTitle(Context context) {
		return context.getString(R.string.quizzes);
	}

    /**
     * Hides the quick start and tag views but leaves the tag description view as it is.
     */
    @Override
    protected void setupHeader(View headerTags, View headerTagsDescription, View headerQuickStart) {
        headerQuickStart.setVisibility(View.GONE);
        headerTags.setVisibility(View.GONE);
    }

    /**
     * Builds the header from HTML. For example, quizCompleted 3 and quizTotal 10 give "3/10", then
     * the upper-cased quizzes label in bold and the upper-cased completed label. Locale.US fixes
     * how the numbers are formatted, but toUpperCase still uses the default locale.
     */
    @Override
    protected Spanned getHeaderText(CategoryInfoHolder categoryInfoHolder) {
	    Debug.v();
        return Html.fromHtml(String.format(Locale.US, "%d/%d <b>%s</b> %s",
                categoryInfoHolder.quizCompleted,
                categoryInfoHolder.quizTotal,
                getString(R.string.quizzes).toUpperCase(),
                getString(R.string.completed).toUpperCase()));
    }

	@Override
	public void updateView(int changedTypeId) {
		// Nothing to update.
	}

	/**
	 * Flashcards from every selected category are merged into one list, but the flow is chosen
	 * from the first category's state alone. The whole merged list is used in every branch, and
	 * session state is saved against that first category.
	 */
	@Override
	protected void startQuestions(ArrayList<CategoryAsset> categoryAssets) {
		Debug.v();
		CategoryAsset firstCategoryAsset = null;
		final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

		if (categoryAssets != null) {
			for (CategoryAsset categoryAsset : categoryAssets) {
				// Remember the first category; the session is tracked against it.
				if (firstCategoryAsset == null) {
					firstCategoryAsset = categoryAsset;
				}

				// Flashcards are looked up by the category id as a string and appended in category
				// order, so cards from earlier categories come first.
				flashcardAssets.addAll(AssetHelper.loadFlashcards(
						mContext.getContentResolver(), String.valueOf(categoryAsset.getId())));
			}
		}

		final int selectedFlashcardSize = flashcardAssets.size();
		Debug.v("Total flashcards: %d", selectedFlashcardSize);
		// An empty or null selection shows the snackbar. A selection whose categories hold
		// zero flashcards shows it as well.
		if (firstCategoryAsset == null || selectedFlashcardSize == 0) {
			Snackbar.make(mView, getString(R.string.no_quizzes_in_category), Snackbar.LENGTH_LONG).show();
		} else {
			// Copied into a final local so the dialog listeners can capture it.
			final CategoryAsset categoryAsset = firstCategoryAsset;
			final CategoryState categoryState = categoryAsset.getCategoryState();
			// Status ids are compared with the values CategoryStatus gives for this context. A
			// null state fails both checks and falls through to a fresh session.
			if (categoryState != null && categoryState.getCategoryStatusId() ==
					CategoryStatus.getInstance(mContext).inProgress) {
                // Show an alert dialog to ask whether they want to continue or start over.
				Debug.v("IN_PROGRESS");

                // Continue keeps saved progress, and start over logs a restart and then
                // reshuffles. Each listener runs its action before dismissing, and cancel only
                // dismisses, changing no state.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.continue_or_start_over)
                        .setPositiveButton(R.string.choice_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
							    continueQuizSession(categoryAsset, flashcardAssets);
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(R.string.choice_start_over, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
								restartedQuizSession(categoryAsset, flashcardAssets);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
			} else if (categoryState != null && categoryState.getCategoryStatusId() ==
					CategoryStatus.getInstance(mContext).completed) {
                // Let them start over or review the category quiz.
				Debug.v("COMPLETED");

                // Start over reuses restartedQuizSession, so a completed quiz is reshuffled and
                // its state is reset. Review needs only the category, not the loaded cards.
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.start_over)
                        .setPositiveButton(R.string.choice_start_over, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
								restartedQuizSession(categoryAsset, flashcardAssets);
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(R.string.review, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
								reviewQuizSession(categoryAsset);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

				final AlertDialog alertDialog = builder.create();
                alertDialog.show();
			} else {
				// A null state or any other status starts without asking; only the started event
				// is logged on this path.
				startNewQuizSession(categoryAsset, flashcardAssets);
            }
        }
    }

	/**
	 * Starts a new quiz session. Begins with the utility method to randomize the questions in the set.
	 *
	 * @param categoryAsset  The category asset.
	 * @param flashcardAssets The flashcards.
	 */
	private void startNewQuizSession(CategoryAsset categoryAsset, ArrayList<FlashcardAsset> flashcardAssets) {
		// Every step below works on the merged card list, but all saved order and category state
		// is keyed by the first category's id.
		Debug.v();
		// Track analytics event.
		final HashMap<String, String> properties = new HashMap<>();
		properties.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
		Analytics.getInstance().trackEvent(R.string.event_started_quiz, properties);

		// Randomize questions.
		Utils.randomizeFlashcards(flashcardAssets);

		// Save order of cards.
		final int[] assetIds = Utils.getAssetIdsArray(flashcardAssets);
		// The shuffled id order is stored per category id, so continueQuizSession can rebuild the
		// same order later.
		Utils.setSavedCardOrderForCategory(mContext, categoryAsset.getId(), assetIds);

		// Reset category and manually set to IN_PROGRESS.
		AssetHelper.resetCategoryState(mContext, categoryAsset, true);
		// The status update runs after the reset, so the category ends up in progress whatever the
		// reset stored.
		AssetHelper.updateCategoryState(mContext, categoryAsset, CategoryStatus.getInstance(mContext).inProgress,
                null, null);

		// Reset all flashcards.
		for (FlashcardAsset flashcardAsset : flashcardAssets) {
			// Every merged card is reset, including cards that came from categories other than the
			// first.
			AssetHelper.resetFlashcardState(mContext, flashcardAsset, true);
		}

		// Progress covers every merged card, counted against the unanswered status, with no
		// offset, unlike the continue path.
		final ProgressMeterData progressMeterData = new ProgressMeterData(
                mContext,
                flashcardAssets.size(),
                FlashcardStatus.getInstance(mContext).unanswered);

		// The pager is titled with the first category's name.
		startViewPager(flashcardAssets, categoryAsset.getName(), progressMeterData);
	}

	/**
	 * Logs a restarted event and then runs the full new-session path, so a restart records both
	 * the restarted and the started events, in that order.
	 */
	private void restartedQuizSession(CategoryAsset categoryAsset, ArrayList<FlashcardAsset> flashcardAssets) {
		Debug.v();
		// Track analytics event.
		final HashMap<String, String> properties = new HashMap<>();
		properties.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
		Analytics.getInstance().trackEvent(R.string.event_restarted_quiz, properties);

		startNewQuizSession(categoryAsset, flashcardAssets);
	}

	/**
	 * Resumes a session. The offset is the category state's number, or 0 when there is no state.
	 * Card order is restored from what startNewQuizSession saved, and the progress meter is
	 * shifted by that offset.
	 */
	private void continueQuizSession(CategoryAsset categoryAsset, ArrayList<FlashcardAsset> flashcardAssets) {
        Debug.v();
		// Track analytics event.
		final HashMap<String, String> properties = new HashMap<>();
		properties.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
		Analytics.getInstance().trackEvent(R.string.event_continued_quiz, properties);
		
		int offset = 0;
		CategoryState categoryState = categoryAsset.getCategoryState();
		if (categoryState != null) {
            offset = categoryState.getNumber();
		}

		// Restore original order.
		ArrayList<FlashcardAsset> orderedFlashcardAssets = Utils.restoreShuffledCardsOrder(mContext,
				categoryAsset.getId(),
				flashcardAssets);

		Debug.v("number: %d", offset);

		// In case there's no original order saved.
		if (orderedFlashcardAssets.equals(flashcardAssets)) {
			orderedFlashcardAssets = orderFinishedFirst(mContext, flashcardAssets);

			// Save that new order to use from now on.
			Utils.setSavedCardOrderForCategory(mContext, categoryAsset.getId(),
					Utils.getAssetIdsArray(orderedFlashcardAssets));
		}

		final int totalQuestions = orderedFlashcardAssets.size();
		final ProgressMeterData progressData = new ProgressMeterData(
                mContext,
                totalQuestions,
                FlashcardStatus.getInstance(mContext).unanswered);
		// Same unanswered status as a new session, but shifted by the stored number. For example,
		// a state number of 4 with 10 cards gives a meter of total 10 and offset 4.
		progressData.setOffset(offset);

        startViewPager(orderedFlashcardAssets, categoryAsset.getName(), progressData);
    }

	/**
	 * Opens the review screen for this category by building a navigation item on the spot, with
	 * the category id as its extra. mContext must be an Activity for the cast.
	 */
	private void reviewQuizSession(@NonNull CategoryAsset categoryAsset) {
		Debug.v("category: %d", categoryAsset.getId());

		final NavigationItemAsset item = new NavigationItemAsset();
		item.setNavigationDestination("quiz_review");
		item.setExtraInt(categoryAsset.getId());

		FragmentFactory.setFragment((Activity) mContext, item);
	}

    /**
     * A card counts as answered only when its state is non-null and its answer status is correct
     * or incorrect. For example, input A answered, B unanswered, C answered gives C, A, B:
     * answered cards end up in reverse of their input order, while unanswered cards keep theirs.
     */
    private ArrayList<FlashcardAsset> orderFinishedFirst(Context context, ArrayList<FlashcardAsset> flashcardAssets) {
	    Debug.v(flashcardAssets.size());

        // Answered cards go to the front (each one inserted at the start), unanswered cards follow in order.
        final ArrayList<FlashcardAsset> answeredAndUnansweredCards = new ArrayList<>();
        for (FlashcardAsset card : flashcardAssets) {
            boolean hasBeenAnswered = false;
            final FlashcardState flashcardState = card.getFlashcardState();
            if (flashcardState != null &&
                    (flashcardState.getAnswerStatusId() == AnswerStatus.getInstance(context).correct ||
                            flashcardState.getAnswerStatusId() == AnswerStatus.getInstance(context).incorrect)) {
                hasBeenAnswered = true;
            }

            if (hasBeenAnswered) {
                answeredAndUnansweredCards.add(0, card);
            } else {
                answeredAndUnansweredCards.add(card);
            }
        }

        return answeredAndUnansweredCards;
    }
}
