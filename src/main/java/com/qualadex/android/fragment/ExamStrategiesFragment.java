/*
 * Shows one exam strategy and its options menu. The factory puts the strategy, its navigation item
 * and the previous/next flags into the fragment arguments, and onCreate starts loader 150 with
 * this fragment as the callback. updateView copies the strategy held in mAsset into the content
 * view. Each resume resets the toolbar title. The talk-to-an-expert action builds a short HTML
 * message from the strategy text and id.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.Locale;

public class ExamStrategiesFragment extends BaseStrategiesFragment {

	public static ExamStrategiesFragment newInstance(NavigationItemAsset navItem, ExamStrategyAsset examStrategyAsset, boolean bHasNavPrevious, boolean bHasNavNext) {
		ExamStrategiesFragment fragment = new ExamStrategiesFragment();

		Bundle args = new Bundle();
		args.putParcelable("key_id", examStrategyAsset);
		args.putParcelable("key_navigation_item", navItem);
		args.putBoolean("key_nav_previous", bHasNavPrevious);
		args.putBoolean("key_nav_next", bHasNavNext);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLoaderManager.initLoader(150, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Debug.v();

		boolean bHandled = true;
		switch (item.getItemId()) {
			case R.id.action_talk_to_an_expert:
				showTalkToAnExpert();
				break;
			default:
				// Menu ids not handled here go to the superclass, and its result becomes the
				// return value.
				bHandled = super.onOptionsItemSelected(item);
				break;
		}
		return bHandled;
	}

	@Override
	public void onResume() {
		super.onResume();
		setToolbarTitle(getString(R.string.exam_strategies));
	}

	@Override
	public void updateView(int sort) {

		// Nothing is drawn until mAsset is set, so a null asset leaves the view as it was.
		if (mAsset != null) {
			// The raw content is displayed, while screen readers get getContent() as the content
			// description.
			mContent.setText(((ExamStrategyAsset) mAsset).getRawContent());
			mContent.setContentDescription(((ExamStrategyAsset) mAsset).getContent());
		}
	}

	private void showTalkToAnExpert() {
		// Locale.US keeps the formatting the same on every device locale. mAsset must already hold
		// an ExamStrategyAsset here, because this path casts it without a null check.
		String message = String.format(Locale.US, "<p>%s: %s</p><p>%s: %s</p>", getString(R.string.exam_strategy), ((ExamStrategyAsset) mAsset).getContent(), getString(R.string.strategy_id), mAsset.getId());
		showTalkToAnExpert(message);
	}
}
