package com.qualadex.android.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.ui.CustomViewPager;

/**
 * Base class for activities with a view pager and tabs.
 */
public abstract class BasePagerActivity extends BaseActivity {

    // Keys
    private static final String KEY_CURRENT_INDEX = "key_current_index";

    /**
     * One page kept alive on each side of the current page.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 1;

    public static final float TAB_SELECTED_ALPHA = 1.0f;
    /**
     * Unselected tab titles and icons are drawn at 40% opacity, selected ones fully opaque.
     */
    public static final float TAB_UNSELECTED_ALPHA = 0.4f;

    // ViewPager/Adapter
    protected CustomViewPager mPager;
    protected BasePagerAdapter mAdapter;

    // TabLayout
    protected TabLayout mTabLayout;

    // Current index
    protected int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        if(savedInstanceState != null) {
            // Restored index is only stored here; without saved state it stays 0.
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);
        }

        // Get the view pager
        mPager = (CustomViewPager)findViewById(R.id.view_pager);

        // Set the offscreen page limit
        mPager.setOffscreenPageLimit(getOffscreenPageLimit());

        // Track the selected page
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                Debug.v(position);

                // Save current index
                mCurrentIndex = position;

                // The index is updated before the hook runs, so getCurrentIndex() inside the hook
                // already returns the new page.
                onPageSelectedBehavior(mCurrentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Get the adapter
        mAdapter = setupAdapter();
        mPager.setAdapter(mAdapter);

        // Get the tab layout
        mTabLayout = (TabLayout)findViewById(R.id.tab_layout);

        // Set up the tab layout if available
        if(mTabLayout != null) {
            // Tabs are built from the adapter's page titles. Custom views are added later by
            // setTabIcons.
            mTabLayout.setupWithViewPager(mPager);

            // Restyles custom tab views on every selection change. Reselecting a tab changes
            // nothing.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Debug.v();

                    updateTabView(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Debug.v();

                    updateTabView(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Debug.v();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.v();
        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up adapter
     * @return The adapter that backs the pager.
     */
    public abstract BasePagerAdapter setupAdapter();

    /**
     *
     * @return Number of offscreen pages to keep loaded.
     * Note: Default is 1.
     */
    protected int getOffscreenPageLimit() {
        return DEFAULT_OFFSCREEN_PAGES;
    }

    /**
     * Get current index.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    protected void onPageSelectedBehavior(int position) {
        // Serves to expose the on page selected behavior
    }

    /**
     * Needs mTabLayout to be present. An existing custom view is reused, so calling this again
     * only refreshes titles, icons and selection styling.
     */
    protected void setTabIcons() {

        Debug.v();

        // Get the count
        int tabs = mTabLayout.getTabCount();
        Debug.v("tabs: %d", tabs);

        for (int i = 0; i < tabs; i++) {

            // Get the tab
            TabLayout.Tab tab = mTabLayout.getTabAt(i);

            // Check the tab
            if(tab != null) {

                // Check if the custom view is available
                if(tab.getCustomView() == null) {

                    // Save the custom view
                    tab.setCustomView(mAdapter.getTabCustomView());
                }

                // Get the title
                CharSequence title = mAdapter.getPageTitle(i);
                Debug.v("title: %s", title);

                // Get the custom view
                View customView = tab.getCustomView();
                Debug.v("customView: %s", customView);

                // Check if the custom view is available
                if(customView != null) {

                    // Set the content description of the tab
                    customView.setContentDescription("tab(" + title + ")");

                    // Get the text view
                    TextView textView = (TextView)customView.findViewById(R.id.title);

                    // Check the text view
                    if(textView != null) {
                        textView.setText(title);
                        // Every tab starts unselected here. The updateTabView call at the end of
                        // the loop then marks the selected one.
                        textView.setAlpha(TAB_UNSELECTED_ALPHA);
                    }

                    // Get the image view
                    ImageView imageView = (ImageView)customView.findViewById(R.id.icon);

                    // Check the image view
                    if(imageView != null) {

                        // Get the drawable
                        Drawable drawable = mAdapter.getPageDrawable(i);

                        // Check the drawable
                        if(drawable != null) {

                            // Set the image view drawable
                            imageView.setBackground(drawable);
                            imageView.setAlpha(TAB_UNSELECTED_ALPHA);
                        }
                    }
                }

                // Update the initial tab view
                updateTabView(tab, tab.isSelected());
            }
        }
    }

    /**
     * A null tab, a missing custom view, or a missing title or icon view is skipped without error.
     */
    private void updateTabView(@Nullable TabLayout.Tab tab, boolean selected) {
        Debug.v("tab: %s, selected: %b", tab, selected);

        if(tab != null) {

            // Get the custom view
            View customView = tab.getCustomView();
            Debug.v("customView: %s", customView);

            if(customView != null) {

                // Get the text view
                TextView textView = (TextView)customView.findViewById(R.id.title);

                if(textView != null) {

                    if(selected) {
                        textView.setTypeface(null, Typeface.BOLD);
                        // Content description "1" or "0" records on the title view whether the tab
                        // is selected.
                        textView.setContentDescription("1");
                        textView.setAlpha(TAB_SELECTED_ALPHA);
                    }
                    else {
                        textView.setTypeface(null, Typeface.NORMAL);
                        textView.setContentDescription("0");
                        textView.setAlpha(TAB_UNSELECTED_ALPHA);
                    }
                }

                // Get the image view
                ImageView imageView = (ImageView)customView.findViewById(R.id.icon);

                if(imageView != null) {

                    if(selected) {
                        imageView.setAlpha(TAB_SELECTED_ALPHA);
                    }
                    else {
                        imageView.setAlpha(TAB_UNSELECTED_ALPHA);
                    }
                }
            }
        }
    }
}
