/*
 * Backs a RecyclerView of quiz-review results: a header of summary statistics followed by one row
 * per flashcard. updateHeader and updateList store new data and call notifyDataSetChanged, after
 * which bindHeaderView derives percentages, average time and streak from the stored
 * CategoryInfoHolder and category, and bindItemView fills each row. Each row's correct/incorrect
 * icon is filled in by a FlashcardStateTask, and its result is applied only if that task is still
 * the one tagged on the icon. Tapping a row opens the quiz review destination for the whole
 * flashcard list, positioned at the tapped card.
 */
package com.qualadex.android.adapter;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerStatus;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ProgressCircle;

import java.util.ArrayList;

public class QuizReviewAdapter extends BaseHeaderRecyclerAdapter {

	private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();
	private CategoryAsset mCategory;

	/**
	 * Evaluated once, after the superclass constructor has run; updateFlashcardRow compares each
	 * loaded state's answer status id against this cached value.
	 */
	private int correctAnswerStatusId = AnswerStatus.getInstance(mContext).correct;;

	public QuizReviewAdapter(@NonNull Context context) {
		super(context);
	}

	// Called when creating a viewholder for the header view.
	@Override
	protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		return new ViewHolderHeader(mLayoutInflater.inflate(R.layout.fragment_progress_header, parent, false));
	}

	// Called when creating a viewholder for an item.
	@Override
	protected RecyclerView.ViewHolder createViewHolderItem(ViewGroup parent) {
		return new ViewHolderItem(mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent, false));
	}

	// Called when binding a viewholder to a header view.
	@Override
	protected void bindHeaderView(RecyclerView.ViewHolder holder) {
		Debug.v();
		ViewHolderHeader viewHolder = (ViewHolderHeader) holder;

		// Stays 0 when no category has been received yet or the category has no state, so the
		// streak label then shows zero questions.
		int longestStreak = 0;
		if (mCategory != null) {
			// The category label shows the top-most ancestor while the title shows the current
			// category, e.g. a subcategory under a root named by its parent chain.
			final CategoryAsset rootCategory = getRootCategory(mCategory);
			viewHolder.mQuizCategory.setText(rootCategory.getName());
			viewHolder.mQuizTitle.setText(mCategory.getName());

			// The best streak only needs to reflect the current subcategory.
			CategoryState categoryState = mCategory.getCategoryState();
			if (categoryState != null) {
				longestStreak = categoryState.getLongestStreak();
			}

		}

		// Totals for percentage complete.
		int totalAnswered = mCategoryInfoHolder.allUnansweredTotal +
				mCategoryInfoHolder.allRedTotal +
				mCategoryInfoHolder.allYellowTotal +
				mCategoryInfoHolder.allGreenTotal;
		int totalCorrect = mCategoryInfoHolder.allCorrect;
		int percentCorrect = 0;
		int averageTime = 0;
		// Guards against division by zero; with nothing counted, every stat and the progress
		// circle stay at 0. Example: 7 correct of 9 gives round(700 / 9) = 78 percent.
		if (totalAnswered > 0) {
			percentCorrect = Math.round((100f * totalCorrect) / totalAnswered);
			averageTime = (int) (mCategoryInfoHolder.allTime / totalAnswered);
		}

		// All six counters animate together with one interpolator and a duration read from
		// resources. The average is split by 60, so 135 yields 2 and 15. The singular streak
		// string is used only when the streak is exactly 1.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				animateNumber(percentCorrect, R.string.value_percent, viewHolder.mPercentComplete),
				animateNumber(totalCorrect, R.string.correct_slash, viewHolder.mAnsweredCorrectly),
				animateNumber(totalAnswered, R.string.total_correct, viewHolder.mTotalAnswered),
				animateNumber((int) averageTime / 60, R.string.time_minutes, viewHolder.mTimeMinutes),
				animateNumber((int) averageTime % 60, R.string.time_seconds, viewHolder.mTimeSeconds),
				animateNumber(longestStreak, (longestStreak == 1) ? R.string.single_question : R.string.number_questions, viewHolder.mStreak));
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(mContext.getResources().getInteger(R.integer.progress_animation_duration));
		set.start();

		// The progress circle is set directly to the same percentage rather than through the
		// animator set.
		viewHolder.mProgressCircle.setProgress(percentCorrect);
	}

	// Called when binding a viewholder to an item view.
	@Override
	protected void bindItemView(RecyclerView.ViewHolder holder, final int position) {
		Debug.v(position);

		ViewHolderItem viewHolder = (ViewHolderItem) holder;
		FlashcardAsset flashcard = mFlashcards.get(position);

		// Ids are passed as strings because AssetHelper.loadFlashcardState takes them that way.
		FlashcardStateTask task = new FlashcardStateTask(viewHolder, String.valueOf(flashcard.getId()), String.valueOf(flashcard.getCategoryId()));
		// Tagging the icon with its task lets onPostExecute detect that this holder was rebound to
		// another row meanwhile and drop the stale result.
		viewHolder.correctIncorrect.setTag(task);
		// Hidden until the state loads so a recycled holder does not briefly show the previous
		// card's icon.
		viewHolder.correctIncorrect.setVisibility(View.INVISIBLE);
		task.execute();
		viewHolder.question.setText(flashcard.getQuestion());

		viewHolder.flashcardRow.setContentDescription(String.valueOf(position));
		viewHolder.flashcardRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug.v();

				// The meter covers the whole list with every entry marked unanswered, and its
				// offset starts it at the tapped card.
				ProgressMeterData progressMeterData = new ProgressMeterData(
						mContext,
						mFlashcards.size(),
						FlashcardStatus.getInstance(mContext).unanswered);
				progressMeterData.setOffset(position);

				NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
				navigationItemAsset.setNavigationDestination("quiz_review");
				// The context is cast to Activity, so this adapter must be constructed with an
				// Activity context.
				FragmentFactory.setFragment(
						(Activity) mContext,
						navigationItemAsset,
						mFlashcards,
						progressMeterData);
			}
		});

	}

	/**
	 * Update all of the header stats on the screen.
	 * @param categoryInfoHolder
	 */
	@Override
	public void updateHeader(CategoryInfoHolder categoryInfoHolder) {
		Debug.v();

		// Get the category asset for later reference.  This
		// should always be the 0th elemenet.
		if (categoryInfoHolder.categoryInfoList.size() > 0) {
			CategoryInfo categoryInfo = categoryInfoHolder.categoryInfoList.get(0);
			if (categoryInfo != null) {
				mCategory = categoryInfo.categoryAsset;
			}
		}
		mCategoryInfoHolder = categoryInfoHolder;
		notifyDataSetChanged();
	}

	@Override
	public <T extends BaseAsset> void updateList(ArrayList<T> assetList) {
		Debug.v();
		// Unchecked cast: callers must pass a list of FlashcardAsset. The list reference is stored
		// as is, so later changes to it by the caller show up here.
		mFlashcards = (ArrayList<FlashcardAsset>) assetList;
		notifyDataSetChanged();
	}

	// Called when returning the item count.
	@Override
	public int getItemCount() {
		// The number of items in the received data plus the header view.
		return mFlashcards.size() + 1;
	}

	private void updateFlashcardRow(ViewHolderItem viewHolder, FlashcardState state) {
		// Defaults to the incorrect icon, so a null state (no saved answer) is shown as incorrect.
		int correctIncorrectDrawable = R.drawable.icon_radio_incorrect;
		String contentDescription = "incorrect";
		if ((state != null) && (state.getAnswerStatusId() == correctAnswerStatusId)) {
			correctIncorrectDrawable = R.drawable.icon_radio_correct;
			contentDescription = "correct";
		}
		viewHolder.correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, correctIncorrectDrawable));
		viewHolder.correctIncorrect.setContentDescription(contentDescription);
		viewHolder.correctIncorrect.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the root category (top-most parent category).
	 * @param category The category asset to check for its root.
	 * @return The root category.
	 */
	private CategoryAsset getRootCategory(CategoryAsset category) {
		// Recursively find the root category for all categories.
		int parentCategoryId = category.getParentCategoryId();
		// Walks up through positive parent ids, loading each parent. Example: a category with
		// parent 5 loads category 5; if that one has parent 0, category 5 is returned. If a parent
		// fails to load, the last category that did load is returned.
		if (parentCategoryId > 0) {
			final CategoryAsset parentCategory = AssetHelper.loadCategory(mContext.getContentResolver(), String.valueOf(parentCategoryId), false, false);
			if (parentCategory != null) {
				category = getRootCategory(parentCategory);
			}
		}
		return category;
	}

	/**
	 * Inflated from fragment_progress_header, which is reused by toggling its sections.
	 */
	public class ViewHolderHeader extends RecyclerView.ViewHolder {
		TextView mQuizCategory;
		TextView mQuizTitle;
		ProgressCircle mProgressCircle;
		TextView mPercentComplete;
		TextView mAnsweredCorrectly;
		TextView mTotalAnswered;
		TextView mTimeMinutes;
		TextView mTimeSeconds;
		TextView mStreak;

		public ViewHolderHeader(View view) {
			super(view);

			// Hide the progress tags and show the quiz review section.
			view.findViewById(R.id.progress_tags).setVisibility(View.GONE);
			view.findViewById(R.id.quiz_review).setVisibility(View.VISIBLE);

			mQuizCategory = (TextView) view.findViewById(R.id.lbl_quiz_category);
			mQuizTitle = (TextView) view.findViewById(R.id.lbl_quiz_title);
			mProgressCircle = (ProgressCircle) view.findViewById(R.id.total_progress);

			mPercentComplete = (TextView) view.findViewById(R.id.lbl_percent_complete);
			mStreak = (TextView) view.findViewById(R.id.lbl_longest_streak);
			mTimeMinutes = (TextView) view.findViewById(R.id.lbl_time_minutes);
			mTimeSeconds = (TextView) view.findViewById(R.id.lbl_time_seconds);
			mAnsweredCorrectly = (TextView) view.findViewById(R.id.lbl_answered_correctly);
			mTotalAnswered = (TextView) view.findViewById(R.id.lbl_total_answered);
		}
	}

	public class ViewHolderItem extends RecyclerView.ViewHolder {
		public View flashcardRow;
		public ContentSmartView question;
		public ImageView correctIncorrect;

		public ViewHolderItem(View v) {
			super(v);
			flashcardRow = v.findViewById(R.id.flashcard_row);
			question = (ContentSmartView) v.findViewById(R.id.question);
			// The question view is made non-clickable; navigation is handled by the row-level
			// listener set in bindItemView.
			question.setClickable(false);
			correctIncorrect = (ImageView) v.findViewById(R.id.ic_correct_incorrect);
			correctIncorrect.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads one flashcard's saved state off the UI thread and updates its row's icon on
	 * completion.
	 */
	public class FlashcardStateTask extends AsyncTask<Void, Void, FlashcardState> {
		private ViewHolderItem viewHolder;
		private String flashcardId;
		private String categoryId;

		public FlashcardStateTask(ViewHolderItem viewHolder, String flashcardId, String categoryId) {
			this.viewHolder = viewHolder;
			this.flashcardId = flashcardId;
			this.categoryId = categoryId;
		}

		@Override
		protected FlashcardState doInBackground(Void... params) {
			return AssetHelper.loadFlashcardState(mContext.getContentResolver(), flashcardId, categoryId);
		}

		@Override
		protected void onPostExecute(FlashcardState flashcardState) {
			// Compares by identity: a newer bind replaces the tag, so only the latest task for
			// this holder may update it.
			if (viewHolder.correctIncorrect.getTag() == this) {
				updateFlashcardRow(viewHolder, flashcardState);
			}
		}
	}
}
