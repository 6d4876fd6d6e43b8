/*
 * Shows one study strategy passed in the arguments and lets the user ask an expert about it from
 * the menu. newInstance stores the asset, the navigation item and the previous/next flags under
 * string keys. onCreate then starts loader 160 through the inherited loader manager. updateView
 * shows the asset's raw content, with getContent as its content description.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;

import java.util.Locale;

public class StudyStrategiesFragment extends BaseStrategiesFragment {

    public static StudyStrategiesFragment newInstance(NavigationItemAsset navigationItem, StudyStrategyAsset asset, boolean hasNavPrevious, boolean hasNavNext) {
        StudyStrategiesFragment fragment = new StudyStrategiesFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_id", asset);
        args.putParcelable("key_navigation_item", navigationItem);
        args.putBoolean("key_nav_previous", hasNavPrevious);
        args.putBoolean("key_nav_next", hasNavNext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have set mLoaderManager.
        mLoaderManager.initLoader(160, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();
        // Starts as true so the expert item counts as handled; any other item takes the base
        // class's answer.
        boolean handled = true;
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_talk_to_an_expert: {
                showTalkToAnExpert();
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getString(R.string.study_strategies));
    }

    @Override
    public void updateView(int loaderId) {
        // loaderId is ignored, and nothing happens while mAsset is null; mAsset is cast, so it
        // must be a StudyStrategyAsset.
        if (mAsset != null) {
            mContent.setText(((StudyStrategyAsset) mAsset).getRawContent());
            mContent.setContentDescription(((StudyStrategyAsset) mAsset).getContent());
        }
    }

    private void showTalkToAnExpert() {
        // Builds an HTML subject of two paragraphs, "<p>label: content</p><p>label: id</p>", using
        // Locale.US so the formatting does not change with the device locale.
        String subject = String.format(Locale.US, "<p>%s: %s</p><p>%s: %s</p>",
                getString(R.string.study_strategy), ((StudyStrategyAsset) mAsset).getContent(),
                getString(R.string.strategy_id), mAsset.getId());
        // Hands the subject to the base class's overload of showTalkToAnExpert.
        showTalkToAnExpert(subject);
    }
}
